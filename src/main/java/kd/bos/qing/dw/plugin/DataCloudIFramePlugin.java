/*
 * Loads a page into the "iframeap" control, taking its URL and title from the form's custom
 * parameters. preOpenForm sets the form caption from the title, and beforeBindData builds the
 * final iframe URL. beforeClosed blocks closing while the tab is marked dirty and posts a message
 * to the embedded page about it.
 */
package kd.bos.qing.dw.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.IFrameMessage;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.qing.plugin.AbstractQingSharedPlugin;
import kd.bos.qing.plugin.QingUtil;
import kd.bos.qing.plugin.actionhandler.SetTabDirtyStatusActionHandler;

public class DataCloudIFramePlugin extends AbstractQingSharedPlugin {

	private static final String TITLE = "title";

	@Override
	public void beforeBindData(EventObject e) {
		IFormView view = this.getView();

		String pageId = view.getPageId();

		IFrame iframe = (IFrame) view.getControl("iframeap");
		FormShowParameter parameter = view.getFormShowParameter();
		String title = (String) parameter.getCustomParam(TITLE);
		String src = (String) parameter.getCustomParam("src");
		// Only URLs containing "/qing_dw/" get the page id, theme, title and account parameters
		// appended; any other source is loaded exactly as given.
		if (src.contains("/qing_dw/")) {
			src = QingUtil.appendParamToUrl(src, "pageId", pageId);
			src = QingUtil.appendParamToUrl(src, "skin", QingUtil.getQingTheme());
			src = QingUtil.appendParamToUrl(src, TITLE, title);
			src = QingUtil.appendAccountParamToUrl(src);
		}
		QingUtil.setQingIframeSrc(view, iframe, src);
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		FormShowParameter parameter = (FormShowParameter) e.getSource();
		String title = (String) parameter.getCustomParam(TITLE);
		parameter.setCaption(title);
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		IFormView view = this.getView();
		// While dirty, the close is cancelled and the view is brought forward. A "cannotCloseTab"
		// message carrying this page id is then posted into the iframe.
		if (SetTabDirtyStatusActionHandler.isDirtyStatus(view)) {
			e.setCancel(true);
			view.activate();
			IFrameMessage message = new IFrameMessage();
			message.setType("cannotCloseTab");
			Map<Object, String> rs = new HashMap<>();
			rs.put("pageId", view.getPageId());
			message.setContent(rs);
			IClientViewProxy proxy = view.getService(IClientViewProxy.class);
			proxy.invokeControlMethod("iframeap", "postMessage", message);
		}
	}
}
