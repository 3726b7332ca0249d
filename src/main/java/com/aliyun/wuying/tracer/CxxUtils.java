package com.aliyun.wuying.tracer;

/**
 * Java side of the native tracer: it asks here for the STS token it uploads with.
 */
public class CxxUtils {
    public interface StsTokenProvider {
        StsToken getStsToken();
    }

    public static class StsToken {
        public final String accessKeyId;
        public final String accessKeySecret;
        public final String stsToken;

        public StsToken(String accessKeyId, String accessKeySecret, String stsToken) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.stsToken = stsToken;
        }
    }

    private static volatile StsTokenProvider sProvider = null;

    public static void setStsTokenProvider(StsTokenProvider provider) {
        sProvider = provider;
    }

    /**
     * Called by the native tracer: the kept provider's token, or null when none is set.
     */
    public static StsToken getStsToken() {
        StsTokenProvider provider = sProvider;
        return provider == null ? null : provider.getStsToken();
    }
}
