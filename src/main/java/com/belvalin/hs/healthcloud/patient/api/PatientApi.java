package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.Question;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsEntity;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsHistoryEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * TCM constitution identification (中医体质辨识): the 33 questions of the test, the results the
 * server computes from the answers ("1".."5" joined by commas), and their history. A result is
 * asked for by answers, by record id, or with id "0" for the latest one of the person.
 */
public class PatientApi {

    private static final String URL = "https://www.health-app.example/neohealthcloud-user/api/zytzbs/";

    private static final String[] FREQUENCY = {"没有(根本不)", "很少(有一点)", "有时(有些)", "经常(相当)", "总是(非常)"};

    /**
     * Title, then its five options (null: the frequency options).
     */
    private static final String[][] QUESTIONS = {
            {"您精力充沛吗？(指精神头足，乐于做事)"},
            {"您容易疲乏吗？(指体力如何，是否稍微活动一下或做一点家务劳动就感到累)"},
            {"您容易气短，呼吸短促，接不上气吗？"},
            {"您说话声音低弱无力吗？(指说话没有力气)"},
            {"您感到闷闷不乐、情绪低沉吗？(指心情不愉快，情绪低落)"},
            {"您容易精神紧张、焦虑不安吗？(指遇事是否心情紧张)"},
            {"您因为生活状态改变而感到孤独、失落吗？"},
            {"您容易感到害怕或受到惊吓吗？"},
            {"您感到身体超重不轻松吗？(感觉身体沉重)",
                    "BMI<24", "24≤BMI<25", "25≤BMI<26", "26≤BMI<28", "BMI≥28"},
            {"您眼睛干涩吗？"},
            {"您手脚发凉吗？(不包含因周围温度低或穿的少导致的手脚发冷)"},
            {"您胃脘部、背部或腰膝部怕冷吗？(指上腹部、背部、腰部或膝关节等，有一处或多处怕冷)"},
            {"您比一般人耐受不了寒冷吗？(指比别人容易害怕冬天或是夏天的冷空调、电扇等)"},
            {"您容易患感冒吗？(指每年感冒的次数)",
                    "一年<2次", "一年感冒2-4次", "一年感冒5-6次", "一年8次以上", "几乎每月都感冒"},
            {"您没有感冒时也会鼻塞、流鼻涕吗？"},
            {"您有口粘口腻，或睡眠打鼾吗？"},
            {"您容易过敏吗？(对药物、食物、气味、花粉或在季节交替、气候变化时)",
                    "从来没有", "一年1、2次", "一年3、4次", "一年5、6次", "每次遇到上述原因都过敏"},
            {"您的皮肤容易起荨麻疹吗？(包括风团、风疹块、风疙瘩)"},
            {"您的皮肤在不知不觉中会出现青紫瘀斑、皮下出血吗？(指皮肤在没有外伤的情况下出现青一块紫一块的情况)"},
            {"您的皮肤一抓就红，并出现抓痕吗？(指被指甲或钝物划过后皮肤的反应)"},
            {"您皮肤或口唇干吗？"},
            {"您有肢体麻木或固定部位疼痛的感觉吗？"},
            {"您面部或鼻部有油腻感或者油亮发光吗？(指脸上或鼻子)"},
            {"您面色或目眶晦黯，或出现褐色斑块/斑点吗？"},
            {"您有皮肤湿疹、疮疖吗？"},
            {"您感到口干咽燥、总想喝水吗？"},
            {"您感到口苦或嘴里有异味吗？(指口苦或口臭)"},
            {"您腹部肥大吗？(指腹部脂肪肥厚)",
                    "腹围<80cm", "腹围80-85cm", "腹围86-90cm", "腹围91-105cm", "腹围>105cm"},
            {"您吃(喝)凉的东西会感到不舒服或者怕吃(喝)凉的东西吗？(指不喜欢吃凉的食物，或吃了凉的食物后会不舒服)"},
            {"您有大便黏滞不爽、解不尽的感觉吗？(大便容易粘在马桶或便坑壁上)"},
            {"您容易大便干燥吗？"},
            {"您舌苔厚腻或有舌苔厚厚的感觉吗？(如果自我感觉不清楚可由他人观察后填写)"},
            {"您舌下静脉瘀紫或增粗吗？(可由他人辅助观察后填写)"},
    };

    private static volatile PatientApi instance;

    private HttpClient client;

    public static PatientApi getInstance() {
        if (instance == null) {
            synchronized (PatientApi.class) {
                if (instance == null) {
                    instance = new PatientApi();
                }
            }
        }
        return instance;
    }

    private PatientApi() {
        client = new HttpClient();
    }

    public List<Question> getQuestions() {
        List<Question> questions = new ArrayList<>();
        for (String[] item : QUESTIONS) {
            Question question = new Question();
            question.setTitle(item[0]);
            question.setOptions(item.length > 1 ? Arrays.asList(item).subList(1, item.length) : Arrays.asList(FREQUENCY));
            questions.add(question);
        }
        return questions;
    }

    /**
     * The latest result of the current user; an empty list when the user has not taken the test.
     */
    public void fetchZytzbsList(RequestCallback<ZytzbsEntity> callback) {
        loadResult(null, null, "0", callback);
    }

    /**
     * The result of answer (a new test, which the server stores) or of the record recordId.
     * familyUid is the family member tested, null for the current user.
     */
    public void getZytzbsList(String familyUid, String answer, String recordId, RequestCallback<ZytzbsEntity> callback) {
        loadResult(familyUid, answer, recordId, callback);
    }

    /**
     * The constitution of the family member, from answer or from the record zytzbsId.
     */
    public void loadPhysique(String familyUid, String answer, String zytzbsId, RequestCallback<ZytzbsHistoryEntity.Detail> callback) {
        loadResult(familyUid, answer, zytzbsId, callback);
    }

    /**
     * The latest result of the member; an empty list when the member has not taken the test.
     */
    public void getZytzbsHistory(String memberUid, RequestCallback<ZytzbsHistoryEntity.Detail> callback) {
        loadResult(memberUid, null, "0", callback);
    }

    /**
     * The results of uid, latest first. The callers read it as ZytzbsHistoryResponse or as
     * ZytzbsHistoryEntity.
     */
    public void loadZytzbsHistory(String uid, Map<String, String> moreParams, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParams(moreParams);
        request.addParam("uid", uid);
        client.get(URL + "history", request, callback);
    }

    private void loadResult(String uid, String answer, String id, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", TextUtils.isEmpty(uid) ? UserManager.getInstance().getCurrentUser().uid : uid);
        if (!TextUtils.isEmpty(answer)) {
            request.addParam("answer", answer);
            client.post(URL + "submit", request, callback);
        } else {
            request.addParam("id", id);
            client.get(URL + "result", request, callback);
        }
    }
}
