package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's cn.jpush.android.api.TagAliasCallback: responseCode 0 means the alias
 * (and tags) were set.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
