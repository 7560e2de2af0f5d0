// Replacement for the NTLM helper net.maxters.android.ntlm.NTLM: httpclient 4.5 supports NTLM
// itself, so this only gives the client NT credentials for any host.
package net.maxters.android.ntlm;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.impl.client.DefaultHttpClient;

public class NTLM {

	public static void setNTLM(DefaultHttpClient client, String user, String password, String domain) {
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new NTCredentials(user, password, null, domain));
	}
}
