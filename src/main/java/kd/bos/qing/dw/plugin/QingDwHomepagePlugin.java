/*
 * Before data binding, points the "iframeap" control at the data-warehouse home page URL with the
 * current page id appended as "pageId".
 */
package kd.bos.qing.dw.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.qing.plugin.AbstractQingSharedPlugin;
import kd.bos.qing.plugin.QingUtil;

public class QingDwHomepagePlugin extends AbstractQingSharedPlugin {

	@Override
	public void beforeBindData(EventObject e) {
		IFormView view = this.getView();
		String pageId = view.getPageId();

		String sUrl = QingUtil.getQingURL("/qing_dw/homepage.do");
		sUrl = QingUtil.appendParamToUrl(sUrl, "pageId", pageId);
		IFrame frame = (IFrame) view.getControl("iframeap");
		QingUtil.setQingIframeSrc(view, frame, sUrl);
	}

	/**
	 * Custom events are accepted and ignored.
	 */
	@Override
	public void customEvent(CustomEventArgs args) {
	}
}
