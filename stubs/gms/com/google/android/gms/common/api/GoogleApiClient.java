// Stand-in for Google Play services' GoogleApiClient, which no registry here serves. It holds just
// what produtosconvenios calls, and connects to nothing: app indexing is not rebuilt here.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
