/*
 * Request body for running one or more data tasks, each located by workspace name, preset flag,
 * directory path and task name. The outer list must be present and non-empty, and its @Valid
 * marker makes bean validation descend into every DataTaskItem so each item's four required fields
 * are checked too.
 */
package kd.bos.qing.dw.plugin.model.request;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ExecuteDataTaskParam implements Serializable {


    @ApiParam(value = "数据任务列表", required = true)
    @NotNull
    @NotEmpty
    @Valid
    private List<DataTaskItem> tasks;

    public List<DataTaskItem> getTasks() {
        return tasks;
    }

    public void setTasks(List<DataTaskItem> tasks) {
        this.tasks = tasks;
    }

    @ApiModel
    public static class DataTaskItem implements Serializable {

        @ApiParam(value = "工作空间名称", required = true)
        @NotNull
        private String workspaceName;

        @ApiParam(value = "是否为预置空间", required = true)
        @NotNull
        private Boolean preset;

        /**
         * Directory levels are joined with slashes, as in the example text, so a task under B
         * inside A is given as A/B.
         */
        @ApiParam(value = "目录路径，例如：目录A/子目录B", required = true)
        @NotNull
        private String groupPath;

        @ApiParam(value = "任务名称", required = true)
        @NotNull
        private String taskName;

        public DataTaskItem() {
        }

        public String getWorkspaceName() {
            return workspaceName;
        }

        public void setWorkspaceName(String workspaceName) {
            this.workspaceName = workspaceName;
        }

        public Boolean getPreset() {
            return preset;
        }

        public void setPreset(Boolean preset) {
            this.preset = preset;
        }

        public String getGroupPath() {
            return groupPath;
        }

        public void setGroupPath(String groupPath) {
            this.groupPath = groupPath;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

    }

}
