/*
 * Turns the questionnaire field of one JSON entry into an on/off config item.
 */
package com.video.master.abtest.parser;

import com.video.master.remote.abtest.bean.ConfigBooleanBean;
import com.video.master.abtest.config.AbTestParser;

import org.json.JSONObject;

public class QuestionnaireParser implements AbTestParser<ConfigBooleanBean> {

    @Override
    public ConfigBooleanBean parse(JSONObject jsonObject) {
        ConfigBooleanBean questionnaireBean = new ConfigBooleanBean();
        try {

            // Only the value 1 enables it; if the key is missing or not an int, getInt throws and
            // the bean comes back with setEnabled never called.
            int questionnaire = jsonObject.getInt("questionnaire");
            questionnaireBean.setEnabled(questionnaire == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionnaireBean;
    }

    @Override
    public int getType() {
        return 316;
    }
}
