/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client;

public class EosApiClientFactory {
    private final String baseUrl;

    private EosApiClientFactory(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static EosApiClientFactory newInstance(String baseUrl) {
        return new EosApiClientFactory(baseUrl);
    }

    public EosApiRestClient newRestClient() {
        return new EosApiRestClient(baseUrl);
    }
}
