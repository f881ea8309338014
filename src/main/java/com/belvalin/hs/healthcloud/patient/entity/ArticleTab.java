/*
 * Describes one article category tab with a more flag and paging parameters.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ArticleTab implements Serializable {
    public String cat_id;
    public String cat_name;
    public boolean more;

    public HashMap<String,String> more_params;

    /**
     * This field is transient, so it is not serialized and is null after the tab is deserialized.
     */
    public transient List<ArticleItem> list;
}
