/*
 * Query request carrying only the inherited data space, table and preset fields.
 */
package kd.bos.qing.dw.plugin.model.request;

public class QueryDwBaseParam extends AbstractDwDataParam {

}
