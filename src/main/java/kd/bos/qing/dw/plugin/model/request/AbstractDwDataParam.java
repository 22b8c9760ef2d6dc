/*
 * Request body naming a data space and a table within it, both required and marked for bean
 * validation, plus an optional preset flag. The flag is a Boolean starting at null, so a caller
 * can tell an omitted flag from an explicit false; QueryDwBaseParam reuses all three fields by
 * extending this class.
 */
package kd.bos.qing.dw.plugin.model.request;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class AbstractDwDataParam implements Serializable {

	@ApiParam(value = "数据空间名称", required = true)
	@NotNull
	private String dataspaceName;

	@ApiParam(value = "表名", required = true)
	@NotNull
	private String tableName;

	@ApiParam("预置空间")
	private Boolean preset = null;

	public AbstractDwDataParam() {
		super();
	}

	public String getDataspaceName() {
		return dataspaceName;
	}

	public void setDataspaceName(String dataspaceName) {
		this.dataspaceName = dataspaceName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Boolean getPreset() {
		return preset;
	}

	public void setPreset(Boolean preset) {
		this.preset = preset;
	}
}
