/*
 * Before data binding, loads the storage management page into the "iframeap" control, with the
 * current page id appended to its URL as "pageId".
 */
package kd.bos.qing.dw.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.qing.plugin.AbstractQingSharedPlugin;
import kd.bos.qing.plugin.QingUtil;

public class QingDwStorageManagePlugin extends AbstractQingSharedPlugin {
	@Override
	public void beforeBindData(EventObject e) {
		IFormView view = getView();
		String pageId = view.getPageId();

		String sUrl = QingUtil.getQingURL("/qing_dw/storageManage.do");
		sUrl = QingUtil.appendParamToUrl(sUrl, "pageId", pageId);
		IFrame frame = (IFrame) view.getControl("iframeap");
		QingUtil.setQingIframeSrc(view, frame, sUrl);
	}
}
