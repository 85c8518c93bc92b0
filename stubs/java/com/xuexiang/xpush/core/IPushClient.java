// Stand-in for XPush's push platform client interface.
package com.xuexiang.xpush.core;

import android.content.Context;

public interface IPushClient {

    void init(Context context);

    void register();

    void unRegister();

    void addTags(String... tags);

    void deleteTags(String... tags);

    void getTags();

    void bindAlias(String alias);

    void unBindAlias(String alias);

    void getAlias();

    int getPlatformCode();

    String getPlatformName();

    String getPushToken();
}
