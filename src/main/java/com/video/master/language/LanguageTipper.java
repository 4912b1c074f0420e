/*
 * Decides once per system language whether to offer switching the app to the device's language,
 * and builds the confirmation dialog for that offer. checkLanguageTip compares the system language
 * with the last one handled (kept in prefs) and with the current app language, and only on a
 * mismatch calls prepareTip. prepareTip looks the language up in LanguageHelper's list, stores a
 * TipConfig in the tip field and posts LanguageTipReadyEvent, or records the language as handled
 * when nothing matches. createDialog later turns a TipConfig into a dialog whose texts come from
 * the built-in string table, or from app resources.
 */
package com.video.master.language;

import android.app.Activity;
import android.text.TextUtils;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.ConfirmStyle1Dialog;
import com.video.master.language.event.LanguageTipReadyEvent;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageTipper {
    /**
     * Flat lookup table keyed by language code plus a resource-style suffix, for example "fr" +
     * "float_dialog_ok"; each language adds four entries and a repeated code would overwrite its
     * earlier ones.
     */
    private Map<String, String> tipStrings = new HashMap<String, String>();

    {
        addLanguage("en", "Cautions", "Wonder Video supports %s, apply now?", "OK", "CANCEL");
        addLanguage("id", "Perhatian", "Wonder Video Mendukung %s, daftar sekarang?", "OK", "Batalkan");
        addLanguage("in", "Perhatian", "Wonder Video Mendukung %s, terapkan sekarang?", "OK", "Batalkan");
        addLanguage("ru", "Предупреждения", "Wonder Video Поддержка %s, применить сейчас?", "OK", "Отменить");
        addLanguage("th", "ข้อควรระวัง", "Wonder Video สนับสนุน %s, ติดตั้งเลย?", "ตกลง", "ยกเลิก");
        addLanguage("tr", "Uyarılar", "Wonder Video Destek %s, şimdi uygula?", "TAMAM", "İptal et");
        addLanguage("vi_VN", "Chú ý", "Wonder Video Hỗ trợ %s, áp dụng ngay?", "Đồng ý", "Hủy");

        addLanguage("ar", "الاحتياطات", "دعم Wonder Video %s، قدم الآن؟", "موافق", "إلغاء");
        addLanguage("zh", "注意", "WonderVideo支持%s, 你是否願意切換該語言顯示?", "確定", "取消");
        addLanguage("ja", "注意", "Wonder Video Support %s,、適用しますか？", "OK", "キャンセル");
        addLanguage("pt", "Precauções", "Wonder Video Suporte %s, candidatar-se agora?", "OK", "Cancelar");
        addLanguage("br", "Avisos", "Suporte do Wonder Video %s, aplicar agora?", "OK", "Cancelar");
        addLanguage("es", "Precauciones", "Wonder Video apoya %s, ¿aplicar ya?", "Aceptar", "Cancelar");
        addLanguage("es_US", "Precaución", "Soporte de Wonder Video %s, ¿Solicitar ahora?", "ACEPTAR", "Cancelar");
        addLanguage("nb", "Advarsler", "Wonder Video kundesenter %s, søk/bruk nå?", "OK", "Avbryt");
        addLanguage("sv", "Varningar", "Wonder Video har stöd för %s. Vill du lägga till?", "OK", "Avbryt");
        addLanguage("ro", "Precauții", "Asistență %s Wonder Video, apelați acum?", "OK", "Anulați");
        addLanguage("pl", "Ostrzeżenia", "Wsparcie %s Wonder Video, czy zastosować teraz?", "OK", "Anuluj");
        addLanguage("nl", "Waarschuwingen", "Wonder Video ondersteunt %s, nu toepassen?", "OK", "Annuleren");
        addLanguage("ko", "주의", "WonderVideo는 %s을(를) 지원합니다. 지금 적용할까요?", "확인", "취소");

        addLanguage("de", "Warnungen", "Wonder Video-Support %s, jetzt anwenden?", "Okay", "Abbrechen");
        addLanguage("it", "Precauzioni", "Wonder Video supporta %s, applicare subito?", "Ok", "Annulla");
        addLanguage("fr", "Avertissements", "Wonder Video supporte %s, appliquer maintenant ?", "OK", "Annuler");
        addLanguage("hi", "सावधानियां", "Wonder Video %s का समर्थन करता है, अभी लागू करें?", "ठीक है", "रद्द करें");

        addLanguage("hi_IN", "सावधानियां", "Wonder Video %s का समर्थन करता है, अभी लागू करें?", "ठीक है", "रद्द करें");
        addLanguage("in_ID", "Perhatian", "Wonder Video Mendukung %s, terapkan sekarang?", "OK", "Batalkan");
        addLanguage("id_ID", "Perhatian", "Wonder Video Mendukung %s, terapkan sekarang?", "OK", "Batalkan");
        addLanguage("pt_BR", "Avisos", "Suporte do Wonder Video %s, aplicar agora?", "OK", "Cancelar");
        addLanguage("pt_PT", "Precauções", "Wonder Video Suporte %s, candidatar-se agora?", "OK", "Cancelar");
    }

    private void addLanguage(String lang, String title, String msg, String confirm, String cancel) {
        tipStrings.put(lang + "clean_dialog_title", title);
        tipStrings.put(lang + "tip_language_support", msg);
        tipStrings.put(lang + "float_dialog_ok", confirm);
        tipStrings.put(lang + "float_dialog_cancel", cancel);
    }

    /**
     * Set only when prepareTip finds a matching language; stays null otherwise.
     */
    private TipConfig tip;

    LanguageTipper() {
    }

    /**
     * The activity argument is not read here; the result is handed on through the tip field and an
     * event rather than returned.
     */
    private void prepareTip(LanguageHelper helper, Activity activity, String systemLanguage) {
        LanguageItem language = helper.findLanguage(systemLanguage);
        // localeParts[0] is used below as the bare language code, both for matching the list and
        // as TipConfig's langCode fallback key.
        String[] localeParts = LocaleUtils.split(systemLanguage);

        // 若不存在于 list 中，直接取语言码进行匹配
        if (!TextUtils.isEmpty(systemLanguage) && !TextUtils.isEmpty(localeParts[0]) && language == null) {
            String matchCode = "";
            // Devices can report Indonesian as "in" while the list uses "id", so a system "in"
            // also matches an entry coded "id".
            if (localeParts[0].equals("in")) {
                // 印尼语: 语言码 in 也按 id 匹配
                matchCode = "id";
            }
            ArrayList<LanguageItem> languages = helper.getLanguages();
            // First match wins, so list order decides between entries that share a code.
            for (int i = 0; i < languages.size(); i++) {
                if (localeParts[0].equals(languages.get(i).getLangCode())
                        || matchCode.equals(languages.get(i).getLangCode())) {
                    language = languages.get(i);
                    break;
                }
            }
        }
        DebugLog.debug("LanguageTipper", "mLanguageTipsBean: " + tip);
        if (language != null) {
            tip = new TipConfig(language, tipStrings, systemLanguage, localeParts[0]);
            EventBusHelper.postEvent(new LanguageTipReadyEvent());
        } else {
            // No supported language: the system language is saved as handled so later checks skip
            // it until it changes.
            markTipShown();
        }
    }

    /**
     * Text lookup goes from most to least specific: full locale key, then bare language code, then
     * the app's own string resources. E.g. locale "es_US" hits its own entries, whereas a locale
     * "fr_CA" with langCode "fr" misses the first key and gets the "fr" texts.
     */
    public static CommonConfirmDialog createDialog(Activity activity, TipConfig tipConfig) {
        LanguageHelper helper = AppCore.getInstance().getLanguageManager();

        String title;
        String content;
        String ok;
        String cancel;

        Map<String, String> strings = tipConfig.strings;
        String locale = tipConfig.locale;

        final LanguageItem language = tipConfig.language;
        String langCode = tipConfig.langCode;
        // Only the title key is tested; the other three are assumed present because addLanguage
        // always writes all four together.
        if (strings.containsKey(locale + "clean_dialog_title")) {
            title = strings.get(locale + "clean_dialog_title");
            // The message template carries one %s, filled with the target language's display name.
            content = String.format(strings.get(locale + "tip_language_support"), language.getName());
            ok = strings.get(locale + "float_dialog_ok");
            cancel = strings.get(locale + "float_dialog_cancel");
        } else if (strings.containsKey(langCode + "clean_dialog_title")) {
            title = strings.get(langCode + "clean_dialog_title");
            content = String.format(strings.get(langCode + "tip_language_support"), language.getName());
            ok = strings.get(langCode + "float_dialog_ok");
            cancel = strings.get(langCode + "float_dialog_cancel");
        } else {
            title = activity.getString(R.string.clean_dialog_title);
            content = activity.getString(R.string.tip_language_support, language.getName());
            ok = activity.getString(R.string.float_dialog_ok);
            cancel = activity.getString(R.string.common_cancel);
        }


        ConfirmStyle1Dialog dialog = new ConfirmStyle1Dialog(activity);
        dialog.setTitleText(title);
        dialog.setMessage1Text(content);
        dialog.setConfirmText(ok);
        dialog.setCancelText(cancel);

        // Switching happens only when the user confirms and the language is already downloaded;
        // any other dismissal leaves the app language unchanged.
        dialog.setDismissCallback(confirm -> {
            if (confirm && language.isDownloaded()) {
                helper.applyLanguage(language.getCode(), false);
            }
        });
        return dialog;
    }

    /**
     * Stores the current system language under the same key checkLanguageTip compares against,
     * suppressing the tip for that language.
     */
    public static void markTipShown() {
        LanguageHelper helper = AppCore.getInstance().getLanguageManager();

        AppCore.getInstance().getPrefs().putString("KEY_LANGUAGE_APPLY_TIP",
                        helper.getSystemLanguage());
    }

    public void checkLanguageTip(Activity activity) {
        LanguageHelper helper = AppCore.getInstance().getLanguageManager();
        String systemLanguage = helper.getSystemLanguage();
        String handledLanguage = AppCore.getInstance().getPrefs().getString("KEY_LANGUAGE_APPLY_TIP", "");

        String appLanguage = helper.getAppLanguage();
        // Already handled for this exact system language, so nothing is shown.
        if (handledLanguage.equals(systemLanguage)) {
            DebugLog.debug("LanguageTipper", "defValue.equals(keycode) ");
        } else {
            // Prefix test: app language "pt" with system "pt_BR" counts as matching and needs no
            // tip.
            if (!TextUtils.isEmpty(systemLanguage) && systemLanguage.startsWith(appLanguage)) {
                DebugLog.debug("LanguageTipper", "语言与地域一致,当前应用内语言：" + appLanguage + ", 系统语言"
                        + systemLanguage);
            } else {
                DebugLog.debug("LanguageTipper", "语言与地域不一致,当前应用内语言：" + appLanguage + ", 系统语言 :"
                        + systemLanguage);
                DebugLog.debug("LanguageTipper", "直接检查");
                prepareTip(helper, activity, systemLanguage);
            }
        }
    }

    public TipConfig getTip() {
        return tip;
    }

    public void release() {
    }

    /**
     * Carries the chosen language plus the lookup keys createDialog needs; strings is the tipper's
     * own map, passed by reference.
     */
    public static class TipConfig {

        public TipConfig(LanguageItem language, Map<String, String> strings, String locale, String langCode) {
            this.language = language;
            this.strings = strings;
            this.locale = locale;
            this.langCode = langCode;
        }

        private LanguageItem language;
        private Map<String, String> strings;
        private String locale;
        private String langCode;

        public LanguageItem getLanguage() {
            return language;
        }
    }
}
