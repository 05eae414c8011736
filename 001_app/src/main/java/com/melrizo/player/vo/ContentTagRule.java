package com.melrizo.player.vo;

import java.io.Serializable;

/** The device's content tag rules: slides must match the inclusion rules and not the exclusion rules. */
public class ContentTagRule implements Serializable {
    /**
     * Both parts are ContentTagRuleItem trees of the same form.
     */
    public ContentTagRuleItem inclusionTags;
    public ContentTagRuleItem exclusionTags;
}
