/*
 * Decides whether content applies to a device from two inputs. The first is device targeting, by
 * id or tag, with an "in" or "nin" mode. The second is content tags checked against the device's
 * content tag rule. The rule's inclusion and exclusion items become nested RuleSets whose leaf
 * rules compare item tags with this filter's tags when evaluated.
 */
package app.slide;

import android.text.TextUtils;

import com.melrizo.player.vo.ApplyToData;
import com.melrizo.player.vo.ContentTagRule;
import com.melrizo.player.vo.ContentTagRuleItem;

import java.util.List;

import net.mediavrog.ruli.RuleSet;

import rule.CustomRule;

public class TagRuleFilter {

    // Device targeting
    public final ApplyToData applyToData;
    // Tags targeting
    public final List tags;

    public TagRuleFilter(ApplyToData applyToData, List tags) {
        this.applyToData = applyToData;
        this.tags = tags;
    }

    /**
     * No targeting, or an empty currentApplyTo, lets every device through. Otherwise the match
     * comes from the id check, or from any device tag passing checkDeviceTag. "in" returns the
     * match, "nin" returns its inverse, and any other mode passes. Example: type "tag", mode
     * "nin", and one matching device tag give false.
     */
    public boolean isDeviceTargeted(String deviceId, List deviceTags) {
        if (applyToData == null || TextUtils.isEmpty(applyToData.currentApplyTo)) {
            return true;
        }

        boolean match = false;
        if ("device".equals(applyToData.currentType)) {
            match = applyToData.checkDeviceId(deviceId);
        } else if ("tag".equals(applyToData.currentType)) {
            // With no device tags or no target tags, the match stays false, so "in" rejects and
            // "nin" accepts.
            if (deviceTags != null && deviceTags.size() > 0
                    && applyToData.currentTags != null && applyToData.currentTags.size() > 0) {
                for (String tag : (List<String>) deviceTags) {
                    match = applyToData.checkDeviceTag(tag);
                    if (match) break;
                }
            }
        }

        if ("in".equals(applyToData.currentApplyTo)) {
            return match;
        } else if ("nin".equals(applyToData.currentApplyTo)) {
            return !match;
        }

        return true;
    }

    /**
     * Mode AND requires every item tag to be in the filter tags; any other mode needs just one. A
     * null filter list or an empty item list always passes.
     */
    private boolean matchTags(RuleSet.Mode mode, List itemTags, List filterTags) {
        // Example: AND with item tags [a, b] and filter [a] fails at b. OR with the same lists
        // returns true at a. A non-null empty filter list fails in both modes.
        if (filterTags == null || itemTags == null || itemTags.size() == 0) return true;
        boolean matchAll = mode == RuleSet.Mode.AND;
        for (String itemTag : (List<String>) itemTags) {
            boolean inFilter = false;
            for (String filterTag : (List<String>) filterTags) {
                if (filterTag.equals(itemTag)) {
                    inFilter = true;
                    break;
                }
            }
            if (matchAll && !inFilter) return false;
            if (!matchAll && inFilter) return true;
        }
        return matchAll;
    }

    /**
     * An item with sub-rules becomes a nested RuleSet using its own condition. Otherwise a leaf
     * rule is added only if the item has tags. The leaf matches its tags with the parent's mode
     * and reads the filter's tags when evaluated.
     */
    private void addRuleItem(RuleSet.Builder builder, RuleSet.Mode rootMode, ContentTagRuleItem item) {
        if (item.rules != null && item.rules.size() > 0) {
            builder.addRule(buildRuleSetFromItems(item.condition, item.rules));
        } else {
            List itemTags = item.tags;
            if (itemTags != null && itemTags.size() > 0) {
                builder.addRule(new CustomRule() {
                    @Override
                    public boolean matches() {
                        return matchTags(rootMode, itemTags, tags);
                    }
                });
            }
        }
    }

    private RuleSet buildRuleSetFromItems(String condition, List items) {
        // Only "and" gives mode AND; any other condition, null included, gives mode OR.
        RuleSet.Mode rootMode = "and".equals(condition) ? RuleSet.Mode.AND : RuleSet.Mode.OR;
        RuleSet.Builder builder = new RuleSet.Builder(rootMode);
        for (Object ruleItem : items) {
            addRuleItem(builder, rootMode, (ContentTagRuleItem)ruleItem);
        }
        return builder.build();
    }

    /**
     * Returns null for an item without sub-rules, so allowsRule ignores a top-level item that
     * carries only tags.
     */
    private RuleSet buildRuleSet(ContentTagRuleItem item) {
        if (item.rules != null && item.rules.size() > 0) {
            return buildRuleSetFromItems(item.condition, item.rules);
        }
        return null;
    }

    /**
     * Passes when there is no rule. Inclusion must evaluate true and exclusion false. A part whose
     * RuleSet is null keeps its default of included and not excluded. Without filter tags, any
     * inclusion rule rejects; failing that, any exclusion rule accepts.
     */
    public boolean allowsRule(ContentTagRule rule) {
        if (rule == null) return true;

        boolean inclusionMatched = true;
        if (rule.inclusionTags != null) {
            if (tags == null) {
                // Without tags, an inclusion rule cannot match.
                return false;
            }
            RuleSet set = buildRuleSet(rule.inclusionTags);
            if (set != null) {
                inclusionMatched = set.evaluate();
            }
        }

        boolean exclusionMatched = false;
        if (rule.exclusionTags != null) {
            if (tags == null) {
                // Without tags, nothing is excluded.
                return true;
            }
            RuleSet set = buildRuleSet(rule.exclusionTags);
            if (set != null) {
                exclusionMatched = set.evaluate();
            }
        }

        return inclusionMatched && !exclusionMatched;
    }
}
