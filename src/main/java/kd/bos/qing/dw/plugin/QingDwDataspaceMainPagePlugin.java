/*
 * Before data binding, points the "iframeap" control at the dataspace main page URL with the
 * current page id appended as the "pageId" query parameter.
 */
package kd.bos.qing.dw.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.qing.plugin.AbstractQingSharedPlugin;
import kd.bos.qing.plugin.QingUtil;

public class QingDwDataspaceMainPagePlugin extends AbstractQingSharedPlugin {
	public void beforeBindData(EventObject e) {
		IFormView view = this.getView();
		/**
		 * 获取当前页面id
		 */
		String pageId = view.getPageId();
		String sUrl = QingUtil.getQingURL("/qing_dw/dataspaceMainPage.do");
		sUrl = QingUtil.appendParamToUrl(sUrl, "pageId", pageId);
		IFrame frame = (IFrame) view.getControl("iframeap");
		QingUtil.setQingIframeSrc(view, frame, sUrl);
	}
}
