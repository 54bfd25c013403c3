/*
 * A list of quizzes together with an app id, a timestamp and a result string.
 */
package com.zensatia.rewardevent.control.model;

import java.util.List;

public class QuizListResponse {

    public String appid;
    public long ts;
    public List<QuizModel> quizList;

    public String result = null;

}
