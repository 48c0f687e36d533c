/*
 * Turns a news scenario into a displayable category name. getCategoryName first asks
 * findCategoryName to match tags parsed from the option text against the scenario's tertiary code,
 * and a non-empty match wins. Otherwise it maps the tertiary code to a localized string resource
 * through a fixed switch. It returns an empty string when no context is available, when the code
 * has no case or when the lookup throws.
 */
package com.cm.content.onews.icon;

import android.content.Context;
import android.text.TextUtils;

import com.cm.content.onews.tag.NewsTag;
import com.special.news.R;
import com.special.news.channel.AppEnvUtils;
import com.special.news.model.ONewsScenario;

import java.util.List;

public class CategoryNames {
    /**
     * The result is a String and is never null; the CharSequence type only widens the declaration.
     */
    public static CharSequence getCategoryName(String optionBody, ONewsScenario scenario) {
        String name = null;
        if (!TextUtils.isEmpty(optionBody)) {
            name = findCategoryName(optionBody, scenario);
            // An empty tag name counts as no match, so a matching tag without a name still falls
            // through to the resource table.
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }

        Context context = null;
        try {
            context = AppEnvUtils.getAppContext();
        } catch (Throwable t) {
            context = AppEnvUtils.getAppContext();
        }
        // Without a context no resource can be read, so the method gives up with an empty string
        // before touching the scenario.
        if (context == null) {
            return "";
        }

        // Any Throwable here, including a null scenario or a missing resource, is printed and
        // leaves name null, which the last line turns into an empty string.
        try {
            byte tertiary = scenario.getTertiary();
            // Codes without a case, such as 17, 19 to 21 or 27, leave name null and yield an empty
            // string; 12 and 23 both resolve to the health label.
            switch (tertiary) {
                case 0:
                    name = context.getString(R.string.news_onews__category_recommend);
                    break;
                case 1:
                    name = context.getString(R.string.news_onews__category_politics);
                    break;
                case 2:
                    name = context.getString(R.string.news_onews__category_society);
                    break;
                case 3:
                    name = context.getString(R.string.news_onews__category_entertainment);
                    break;
                case 4:
                    name = context.getString(R.string.news_onews__category_sports);
                    break;
                case 5:
                    name = context.getString(R.string.news_onews__category_military);
                    break;
                case 6:
                    name = context.getString(R.string.news_onews__category_technology);
                    break;
                case 7:
                    name = context.getString(R.string.news_onews__category_economics);
                    break;
                case 8:
                    name = context.getString(R.string.news_onews__category_car);
                    break;
                case 9:
                    name = context.getString(R.string.news_onews__category_estate);
                    break;
                case 10:
                    name = context.getString(R.string.news_onews__category_fashion);
                    break;
                case 11:
                    name = context.getString(R.string.news_onews__category_relationship);
                    break;
                case 12:
                    name = context.getString(R.string.news_onews__category_health);
                    break;
                case 13:
                    name = context.getString(R.string.news_onews__category_education);
                    break;
                case 14:
                    name = context.getString(R.string.news_onews__category_travel);
                    break;
                case 15:
                    name = context.getString(R.string.news_onews__category_world);
                    break;
                case 16:
                    name = context.getString(R.string.news_onews__category_game);
                    break;
                case 18:
                    name = context.getString(R.string.news_onews__category_history);
                    break;
                case 22:
                    name = context.getString(R.string.news_onews__category_lose_weight);
                    break;
                case 23:
                    name = context.getString(R.string.news_onews__category_health);
                    break;
                case 24:
                    name = context.getString(R.string.news_onews__category_food);
                    break;
                case 25:
                    name = context.getString(R.string.news_onews__category_funny);
                    break;
                case 26:
                    name = context.getString(R.string.news_onews__category_taste);
                    break;
                case 28:
                    name = context.getString(R.string.news_onews__category_video);
                    break;
                case 30:
                    name = context.getString(R.string.news_onews__category_business_new);
                    break;
                case 31:
                    name = context.getString(R.string.news_onews__category_lifestyle);
                    break;
                case 32:
                    name = context.getString(R.string.news_onews__category_cricket);
                    break;
                case 33:
                    name = context.getString(R.string.news_onews__category_science);
                    break;
                case 43:
                    name = context.getString(R.string.news_onews__category_beauty);
                    break;
                case 48:
                    name = context.getString(R.string.news_onews__category_gags_video);
                    break;
                case 49:
                    name = context.getString(R.string.news_onews__category_olympic);
                    break;
                case 62:
                    name = context.getString(R.string.news_onews__category_novel);
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Scans the parsed tags in list order and stops at the first one whose value, read as a byte,
     * equals the scenario's tertiary code. It returns that tag's name, or an empty string if the
     * name is empty. No match, an empty list or null from parseAll also give an empty string.
     */
    private static String findCategoryName(String optionBody, ONewsScenario scenario) {
        String name = "";
        if (!TextUtils.isEmpty(optionBody)) {
            List<NewsTag> tags = NewsTag.parseAll(optionBody);
            if (tags != null && !tags.isEmpty()) {
                for (int index = 0; index < tags.size(); ++index) {
                    NewsTag tag = tags.get(index);
                    // Null tags and tags with empty values are skipped; they do not end the scan.
                    if (tag != null) {
                        String value = tag.getValue();
                        if (!TextUtils.isEmpty(value)) {
                            // Byte.parseByte accepts only -128 to 127, so a value like "300" or
                            // "news" throws NumberFormatException, the empty catch ignores it, and
                            // the scan moves on to the next tag.
                            try {
                                // compare the tertiary
                                byte parseInt = Byte.parseByte(value);
                                // Example: tags with values "3" and "4" and a tertiary of 4 return
                                // the second tag's name.
                                if (parseInt == scenario.getTertiary()) {
                                    if (!TextUtils.isEmpty(tag.getName())) {
                                        name = tag.getName();
                                    }

                                    return name;
                                }

                            } catch (NumberFormatException ex) {
                            }
                        }
                    }
                }

            }

        }
        return "";
    }
}
