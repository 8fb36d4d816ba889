package com.igaworks.v2.abxExtensionApi;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.eventbus.event.AbxEvent;
import com.igaworks.v2.core.crypto.AdBrixUtils;

/**
 * adbrix에서 미리 정해놓은 game event에 대해 쉽게 사용할 수 있도록 Wrapping
 */
public class AbxGame {

    /**
     * tutorial_completed 이벤트를 전송한다.
     *
     * @param tutorialFinishedInfo Optional : 튜토리얼 완료 정보
     */
    public static void tutorialComplete(AdBrixRm.GameProperties.TutorialComplete tutorialFinishedInfo){
        // The timestamp is the wall-clock time in milliseconds at this call.
        tutorialComplete(tutorialFinishedInfo, System.currentTimeMillis());
    }
    /**
     * tutorial_completed 이벤트를 전송한다.
     *
     * @param tutorialFinishedInfo Optional : 튜토리얼 완료 정보
     * @param timestamp            Optional : 해당 액션이 일어난 시간
     */
    public static void tutorialComplete(AdBrixRm.GameProperties.TutorialComplete tutorialFinishedInfo, long timestamp){
        // While paused nothing is sent.
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        // Every game event argument is optional. A null becomes a default object so toJSONObject
        // can run.
        if (tutorialFinishedInfo == null) {
            tutorialFinishedInfo = new AdBrixRm.GameProperties.TutorialComplete();
        }

        // Unlike AbxCommon, the properties skip filterCustomProperties and cloning and go straight
        // to encodeValueTypes. Nothing is caught here, so any exception reaches the caller. The
        // event is sent as "tutorial_completed", not under the method name.
        AbxController.getInstance().trackEvent(new AbxEvent("tutorial_completed",
                AdBrixUtils.encodeValueTypes(tutorialFinishedInfo.toJSONObject(),
                        AdBrixUtils.KeyFixType.SUFFIX), timestamp, AbxEvent.EventCategory.ABX_GAME));
    }


    /**
     * level_achieved 이벤트를 전송한다.
     *
     * @param levelAchievedInfo Optional : 레벨
     */
    public static void levelAchieved(AdBrixRm.GameProperties.LevelAchieved levelAchievedInfo){
        levelAchieved(levelAchievedInfo, System.currentTimeMillis());
    }
    /**
     * level_achieved 이벤트를 전송한다.
     *
     * @param levelAchievedInfo Optional : 레벨
     * @param timestamp         Optional : 해당 액션이 일어난 시간
     */
    public static void levelAchieved(AdBrixRm.GameProperties.LevelAchieved levelAchievedInfo, long timestamp){
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        if (levelAchievedInfo == null) {
            levelAchievedInfo = new AdBrixRm.GameProperties.LevelAchieved();
        }
        // This is sent under ABX_GAME rather than ABX_COMMON, by the same unfiltered path as
        // tutorialComplete.
        AbxController.getInstance().trackEvent(new AbxEvent("level_achieved",
                AdBrixUtils.encodeValueTypes(levelAchievedInfo.toJSONObject(),
                        AdBrixUtils.KeyFixType.SUFFIX), timestamp, AbxEvent.EventCategory.ABX_GAME));
    }


    /**
     * character_created 이벤트를 전송한다.
     *
     */
    public static void characterCreated(){
        // Both arguments default, with no character info and the current time.
        characterCreated(null, System.currentTimeMillis());
    }
    /**
     * character_created 이벤트를 전송한다.
     *
     * @param timestamp          Optional : 해당 액션이 일어난 시간
     */
    public static void characterCreated(long timestamp){
        characterCreated(null, timestamp);
    }
    /**
     * character_created 이벤트를 전송한다.
     *
     * @param newCharacterCreated Optional : 캐릭터 생성 정보
     */
    public static void characterCreated(AdBrixRm.GameProperties.CharacterCreated newCharacterCreated){
        characterCreated(newCharacterCreated, System.currentTimeMillis());
    }
    /**
     * character_created 이벤트를 전송한다.
     *
     * @param newCharacterCreated Optional : 캐릭터 생성 정보
     * @param timestamp           Optional : 해당 액션이 일어난 시간
     */
    public static void characterCreated(AdBrixRm.GameProperties.CharacterCreated newCharacterCreated, long timestamp){
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        if (newCharacterCreated == null) {
            newCharacterCreated = new AdBrixRm.GameProperties.CharacterCreated();
        }
        // No required field is checked, so an empty CharacterCreated is still sent.
        AbxController.getInstance().trackEvent(new AbxEvent("character_created",
                AdBrixUtils.encodeValueTypes(newCharacterCreated.toJSONObject(),
                        AdBrixUtils.KeyFixType.SUFFIX), timestamp, AbxEvent.EventCategory.ABX_GAME));
    }


    /**
     * stage_cleared 이벤트를 전송한다.
     *
     */
    public static void stageCleared(){
        stageCleared(null, System.currentTimeMillis());
    }
    /**
     * stage_cleared 이벤트를 전송한다.
     *
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void stageCleared(long timestamp){
        stageCleared(null, timestamp);
    }
    /**
     * stage_cleared 이벤트를 전송한다.
     *
     * @param stageCleared Optional : 스테이지
     */
    public static void stageCleared(AdBrixRm.GameProperties.StageCleared stageCleared){
        stageCleared(stageCleared, System.currentTimeMillis());
    }
    /**
     * stage_cleared 이벤트를 전송한다.
     *
     * @param stageCleared Optional : 스테이지
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void stageCleared(AdBrixRm.GameProperties.StageCleared stageCleared, long timestamp){
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        if (stageCleared == null) {
            stageCleared = new AdBrixRm.GameProperties.StageCleared();
        }
        // No required field is checked, so an empty StageCleared is still sent.
        AbxController.getInstance().trackEvent(new AbxEvent("stage_cleared",
                AdBrixUtils.encodeValueTypes(stageCleared.toJSONObject(),
                        AdBrixUtils.KeyFixType.SUFFIX), timestamp, AbxEvent.EventCategory.ABX_GAME));
    }



}
