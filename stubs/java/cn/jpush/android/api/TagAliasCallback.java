/*
 * Stand-in for the JPush client SDK's callback type (the push service itself is not rebuilt):
 * only the member the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
