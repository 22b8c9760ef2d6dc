/*
 * Stand-in for the host's third-party app access strategy types.
 */
package kd.bos.openapi.form.plugin.thirdapp.entity;

public enum StrategyTypeCodeEnum {
    ACCESS_TOKEN(1L), DIGEST_AUTH(2L);

    private final Long id;

    StrategyTypeCodeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
