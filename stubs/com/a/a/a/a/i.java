// Stand-in for the in-app billing library's TransactionDetails: e.a purchase data, e.b signature,
// e.c.c product id.
package com.a.a.a.a;

public class i {
    public final Info e;

    i(String productId, String data, String signature) {
        e = new Info(data, signature, new Data(productId));
    }

    public static class Info {
        public final String a;
        public final String b;
        public final Data c;

        Info(String a, String b, Data c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }

    public static class Data {
        public final String c;

        Data(String c) {
            this.c = c;
        }
    }
}
