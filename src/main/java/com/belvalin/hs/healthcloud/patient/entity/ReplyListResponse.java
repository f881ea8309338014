/*
 * Reply list response with next and previous page numbers, plus a small page helper for navigation
 * checks.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 回复列表数据
 */

public class ReplyListResponse extends BaseListResponse<Reply> {
    public int nextPage;
    public int prePage;

    public static class Page {
        public int page;
        public int totalPage;

        /**
         * Page 2 of 3 gives true, and 3 of 3 gives false; a totalPage of 0 gives false for page 1.
         */
        public boolean hasNext() {
            return page < totalPage;
        }

        /**
         * True from page 2 on; page 1 or lower reports no previous page.
         */
        public boolean hasPre() {
            return page > 1;
        }
    }
}
