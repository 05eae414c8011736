package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/** A rule item: nested items joined by condition ("and", else "or"), or a leaf list of tags. */
public class ContentTagRuleItem implements Serializable {
    /**
     * Any value other than "and", null included, joins the rules with "or".
     */
    public String condition;
    public List<ContentTagRuleItem> rules;
    public List<String> tags;
}
