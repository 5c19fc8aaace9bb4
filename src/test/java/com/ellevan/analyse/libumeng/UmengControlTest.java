/*
 * Uses Mockito static mocks of Umeng's two agents to check two things. Starting a ControlActivity
 * initialises the game agent, sets the game scenario and forwards onResume and onPause.
 * UmengControl.reportLevel maps start, finish and fail onto UMGameAgent's level calls.
 */
package com.ellevan.analyse.libumeng;

import com.ellevan.SdkTest;
import com.ellevan.sdk.ControlActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;

public class UmengControlTest extends SdkTest {

    @Test
    public void registeredAtAppStartItFollowsTheActivityAndForwardsLevels() {
        // The static mocks last only inside this block, so the SDK's calls are recorded without
        // reaching Umeng.
        try (MockedStatic<UMGameAgent> game = mockStatic(UMGameAgent.class);
             MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class)) {
            // setup runs create, start and resume, so onResume is already expected here.
            ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
            ControlActivity activity = controller.get();
            game.verify(() -> UMGameAgent.init(activity));
            agent.verify(() -> MobclickAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_UM_GAME));
            agent.verify(() -> MobclickAgent.onResume(activity));
            controller.pause();
            agent.verify(() -> MobclickAgent.onPause(activity));

            UmengControl.reportLevel(UmengControl.LevelType.eStart, "3", "");
            UmengControl.reportLevel(UmengControl.LevelType.eFinish, "3", "");
            UmengControl.reportLevel(UmengControl.LevelType.eFail, "4", "");
            game.verify(() -> UMGameAgent.startLevel("3"));
            game.verify(() -> UMGameAgent.finishLevel("3"));
            game.verify(() -> UMGameAgent.failLevel("4"));
            // Reporting levels must not initialise the game agent a second time.
            game.verify(() -> UMGameAgent.init(activity), times(1));
        }
    }
}
