/*
 * Model with two read-only properties, a configuration string and a list of ping URLs; both start
 * null.
 */
package fun.logic.game.bigtwo;

import fun.logic.common.data.Model;

import java.util.List;

public class ClientConfig extends Model {

    private String clientConfig = null;
    private List<String> clientPingUrl = null; 
    
    public ClientConfig() {
    	
    }

	public String getClientConfig() {
		return clientConfig;
	}

	public List<String> getClientPingUrl() {
		return clientPingUrl;
	}

}
