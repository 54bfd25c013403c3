/*
 * One page of winners with its page number, page size and total counts.
 */
package com.zensatia.rewardevent.control.model;

import java.util.List;

/**
 * 당첨자 정보 (App)
 */
public class QuizWinnerResponse {

    public List<WINNER_MODEL> winners = null;

    public int size;
    public int totalPages;
    public int totalElements;
    public int page;
}
