package ch.abacus.android.abaclik2.activity.account;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What is known of an account on its server: the directory entry of its AMID, the server's URLs,
 * the mandant, the user and what the server offers them.
 */
public class AccountInfo
{
    public DirectoryClientResponse      directoryEntry;
    public String                       amid;
    public String                       url;
    public URI                          apiUrl;
    public Integer                      mandant;
    public String                       description;
    public String                       userId;
    public ObjectNode                   userInfo;
    public Map<String, Object>          features;
    public Map<String, Object>          selfService;
    public List<APIEntry>               supportedAPIs;
    public Set<AbaCliKAccount.AuthType> authMethods = new LinkedHashSet<>();
}
