/*
 * Result detail of one quiz: its correct answer, commentary and count of correct entries, plus
 * winners split into pages.
 */
package com.zensatia.rewardevent.control.model;

import java.util.List;

public class QuizDetailResultResponse {

    public String quizId;
    public String correctAnswer;
    public String commentary;
    public Long correctDrawCount;
    public List<WINNER_PAGE_MODEL> winnerList;

    /**
     * One page of winners together with its paging counters.
     */
    public class WINNER_PAGE_MODEL {
        public List<WINNER_MODEL> contents; // 각 사람의 정보가 들어가있음.
        public Integer page;
        public Integer size;
        public Integer totalPages;
        public Integer totalElements;
    }
}
