/*
 * Stand-in for the host's third-party app service interface.
 */
package kd.bos.openapi.thirdapp;

import java.util.List;

public interface ThirdAppService {

    List<ThirdAppDto> findThirdApp(ThirdAppDto query);

    boolean createThirdApp(ThirdAppDto app);

    boolean updateThirdApp(ThirdAppDto app);

    boolean updateThirdAppEnable(ThirdAppDto app);

    boolean deleteThirdApp(ThirdAppDto app);
}
