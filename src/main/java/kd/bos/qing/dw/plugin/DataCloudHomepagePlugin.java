/*
 * Form plugin for the data cloud home page. After data binding it passes a session cookie name,
 * the app ID and the form ID to a custom control. It routes custom events to QingActionDispatcher
 * and marks the page's clients closed when the page is released.
 */
package kd.bos.qing.dw.plugin;

import com.kingdee.bos.qing.util.LogUtil;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.qing.plugin.ClientManager;
import kd.bos.qing.plugin.actionhandler.QingActionDispatcher;
import kd.bos.session.SessionKeys;
import kd.bos.tenant.TenantInfo;

public class DataCloudHomepagePlugin extends AbstractFormPlugin {

    @Override
    public void pageRelease(EventObject e) {
        IFormView view = this.getView();
        // The page ID identifies which clients ClientManager marks closed.
        String pageId = view.getPageId();
        // 页面标识注销，这个主页关联的客户端全部被关闭
        ClientManager.setClientsClosed(pageId);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // 表单内部提交的回调处理
        QingActionDispatcher.dispatch(e, this.getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String appId = "qing_dw";
        RequestContext rc = RequestContext.get();
        TenantInfo tenantInfo = AccountUtils.getTenantByid(rc.getTenantId());
        String cookieName;

        // The tenant-plus-account key is tried first; any Throwable, including errors, falls back
        // to the tenant-only key.
        try {
            cookieName = SessionKeys.getGlobalCookieSessionkey(tenantInfo.getId(), rc.getAccountId());
        } catch (Throwable e2) {
            LogUtil.error(e2);
            // 失败时退回只按租户取cookie名
            cookieName = SessionKeys.getGlobalCookieSessionkey(tenantInfo.getId());
        }

        CustomControl customControl = (CustomControl) this.getView().getControl("yt01_customcontrolap");
        // The keys cookie, appID and formId form the data the control receives.
        Map<String, Object> response = new HashMap<>(16);

        response.put("cookie", cookieName);
        response.put("appID", appId);
        response.put("formId", this.getView().getFormShowParameter().getFormId());

        customControl.setData(response);
    }
}
