/*
 * Builds ApplyToData targeting and nested ContentTagRuleItem trees with small helpers, then asks
 * TagRuleFilter two questions: whether a device, by its id and tags, is targeted, and whether a
 * slide's tags pass a rule's inclusion and exclusion trees. A new filter is made for each check
 * from the targeting and the slide's tags.
 */
package app.slide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.vo.ApplyToData;
import com.melrizo.player.vo.ContentTagRule;
import com.melrizo.player.vo.ContentTagRuleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Targeting of a slide by device id or tag, and the device's content tag rules (ruli rule sets). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TagRuleFilterTest {

    /**
     * The values fill the device list for type "device" and the tag list for any other type, so
     * one helper covers both.
     */
    private static ApplyToData applyTo(String applyTo, String type, String... values) {
        ApplyToData data = new ApplyToData();
        data.currentApplyTo = applyTo;
        data.currentType = type;
        if ("device".equals(type)) data.currentDevices = Arrays.asList(values);
        else data.currentTags = Arrays.asList(values);
        return data;
    }

    /**
     * A leaf carries tags but no condition or child rules.
     */
    private static ContentTagRuleItem leaf(String... tags) {
        ContentTagRuleItem item = new ContentTagRuleItem();
        item.tags = Arrays.asList(tags);
        return item;
    }

    /**
     * A set applies its condition, "and" or "or", to child items, which can be leaves or further
     * sets.
     */
    private static ContentTagRuleItem set(String condition, ContentTagRuleItem... items) {
        ContentTagRuleItem item = new ContentTagRuleItem();
        item.condition = condition;
        item.rules = Arrays.asList(items);
        return item;
    }

    private static ContentTagRule rule(ContentTagRuleItem inclusion, ContentTagRuleItem exclusion) {
        ContentTagRule rule = new ContentTagRule();
        rule.inclusionTags = inclusion;
        rule.exclusionTags = exclusion;
        return rule;
    }

    /**
     * Only the slide's tags matter here, so the targeting is null.
     */
    private static boolean allows(List<String> slideTags, ContentTagRule rule) {
        return new TagRuleFilter(null, slideTags).allowsRule(rule);
    }

    @Test
    public void withoutApplyToEveryDeviceIsTargeted() {
        assertTrue(new TagRuleFilter(null, null).isDeviceTargeted("d1", null));
        // An empty apply-to value counts as no targeting, so d2's list does not leave d1 out.
        assertTrue(new TagRuleFilter(applyTo("", "device", "d2"), null).isDeviceTargeted("d1", null));
    }

    @Test
    public void deviceTargetingTakesOrLeavesTheListedIds() {
        assertTrue(new TagRuleFilter(applyTo("in", "device", "d1"), null).isDeviceTargeted("d1", null));
        assertFalse(new TagRuleFilter(applyTo("in", "device", "d2"), null).isDeviceTargeted("d1", null));
        // "nin" inverts the list: a listed device is left out and any other is targeted.
        assertFalse(new TagRuleFilter(applyTo("nin", "device", "d1"), null).isDeviceTargeted("d1", null));
        assertTrue(new TagRuleFilter(applyTo("nin", "device", "d2"), null).isDeviceTargeted("d1", null));
    }

    @Test
    public void tagTargetingNeedsOneSharedTagAndAnUntaggedDeviceNeverMatches() {
        List<String> lobby = Arrays.asList("kitchen", "lobby");
        assertTrue(new TagRuleFilter(applyTo("in", "tag", "lobby"), null).isDeviceTargeted("d1", lobby));
        assertFalse(new TagRuleFilter(applyTo("in", "tag", "hall"), null).isDeviceTargeted("d1", lobby));
        assertFalse(new TagRuleFilter(applyTo("nin", "tag", "lobby"), null).isDeviceTargeted("d1", lobby));
        // A device with null tags fails an "in" tag rule.
        assertFalse(new TagRuleFilter(applyTo("in", "tag", "lobby"), null).isDeviceTargeted("d1", null));
        // An empty tag list shares nothing with lobby, so "nin" lets the device through.
        assertTrue(new TagRuleFilter(applyTo("nin", "tag", "lobby"), null).isDeviceTargeted("d1", Collections.emptyList()));
    }

    @Test
    public void slideWithoutTagsFailsInclusionAndPassesExclusion() {
        assertTrue(allows(null, null));
        // A slide with no tags fails any inclusion tree and passes any exclusion tree.
        assertFalse(allows(null, rule(set("and", leaf("a")), null)));
        assertTrue(allows(null, rule(null, set("and", leaf("a")))));
    }

    @Test
    public void andRuleNeedsEveryTagOrRuleNeedsOne() {
        List<String> slideTags = Collections.singletonList("a");
        // "and" needs both a and b on the slide; "or" needs one of them, and fails only when no
        // leaf shares a tag.
        assertFalse(allows(slideTags, rule(set("and", leaf("a", "b")), null)));
        assertTrue(allows(Arrays.asList("a", "b"), rule(set("and", leaf("a", "b")), null)));
        assertTrue(allows(slideTags, rule(set("or", leaf("a", "b")), null)));
        assertFalse(allows(slideTags, rule(set("or", leaf("b"), leaf("c")), null)));
        // The inner "or" is true through its a leaf, so the outer "and" over that one child is
        // true.
        assertTrue("nested sets", allows(slideTags, rule(set("and", set("or", leaf("b"), leaf("a"))), null)));
    }

    @Test
    public void matchingExclusionLeavesTheSlideOut() {
        List<String> slideTags = Arrays.asList("a", "promo");
        // Inclusion and exclusion both match here, and exclusion wins.
        assertFalse(allows(slideTags, rule(set("or", leaf("a")), set("or", leaf("promo")))));
        assertTrue(allows(slideTags, rule(set("or", leaf("a")), set("or", leaf("night")))));
        assertTrue("an item with only tags at the top is not evaluated", allows(slideTags, rule(null, leaf("promo"))));
    }
}
