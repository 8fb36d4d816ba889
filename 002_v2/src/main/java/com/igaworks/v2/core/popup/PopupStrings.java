/*
 * Maps a language string to a small table of popup label and button texts in Korean, Chinese,
 * Japanese or English, plus enums naming popup and animation kinds.
 */
package com.igaworks.v2.core.popup;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class PopupStrings {

    public static final int LANG_KO = 0;
    public static final int LANG_ZH = 1;
    public static final int LANG_JA = 2;
    private static int language = -1;
    private static Map<String, String> texts;

    public static final String KEY_DO_NOT_SHOW_TODAY = "do_not_show_today_anymore";
    public static final String KEY_CLOSE_BTN_TEXT = "close_btn_text";
    public static final String KEY_LANDING_BTN_TEXT = "landing_btn_text";

    /**
     * Matches by substring in the order ko, zh, ja, so "ko_KR" gives Korean and "en_US" falls to
     * English; a null argument throws NullPointerException. Each call replaces the static texts
     * map and language code, and the map returned is the one held there.
     */
    public static Map<String, String> getStrings(String currentLanguage) {
        texts = new HashMap<String, String>();
        if (currentLanguage.contains("ko")) {
            language = LANG_KO;
        } else if (currentLanguage.contains("zh")) {
            language = LANG_ZH;
        } else if (currentLanguage.contains("ja")) {
            language = LANG_JA;
        } else {
            // -1 matches no case below, sending unrecognised languages to the English default
            // branch.
            language = -1;
        }

        switch (language) {
            case LANG_KO:
                texts.put(KEY_DO_NOT_SHOW_TODAY, "오늘 하루 그만보기");
                texts.put(KEY_CLOSE_BTN_TEXT, "닫기");
                texts.put(KEY_LANDING_BTN_TEXT, "바로가기");
                break;
            case LANG_ZH:
                texts.put(KEY_DO_NOT_SHOW_TODAY, "今日内不再显示");
                texts.put(KEY_CLOSE_BTN_TEXT, "关闭");
                // The landing button keeps the English "Go" for Chinese and Japanese as well.
                texts.put(KEY_LANDING_BTN_TEXT, "Go");
                break;
            case LANG_JA:
                texts.put(KEY_DO_NOT_SHOW_TODAY, "今日は表示しない");
                texts.put(KEY_CLOSE_BTN_TEXT, "閉じる");
                texts.put(KEY_LANDING_BTN_TEXT, "Go");
                break;
            default:
                texts.put(KEY_DO_NOT_SHOW_TODAY, "Don't show me today");
                texts.put(KEY_CLOSE_BTN_TEXT, "Close");
                texts.put(KEY_LANDING_BTN_TEXT, "Go");
        }

        return texts;
    }


    public enum PopupType{
    	FULL_WEB_VIEW, FULL_IMAGE, BAR, MODAL, CAROUSEL
    }
    
    public enum AnimationType{
    	VERTICAL_SLIDE, FADE_IN_OUT, HORIZONTAL_SLIDE
    }
}
