// Stand-in for the maker's servers (directory, ERP gateway, signing, DeepBox, invoicing, geocoding and lookups):
// one plain program that serves, on this machine, what the app's "mock" environment names. Its state lives in
// memory, seeded from seed.json beside this folder; what the app posts is stored and answered by later calls.
// TLS uses localhost.p12 (a self-signed certificate for localhost and the outside names routed here; password
// changeit). Start: mvn -q -f stubs/servers/pom.xml compile exec:java   (runs until stopped)
package servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args.length > 0 ? args[0] : "stubs/servers");
        JsonObject seed = JsonParser.parseString(Files.readString(base.resolve("seed.json"))).getAsJsonObject();
        Http http = new Http(tls(base.resolve("localhost.p12")));
        Tokens tokens = new Tokens();
        // Each server adds its routes here.
        // The directory, the ERP gateway (OpenID, discovery, clik, proj-employee, PAD sessions) and signing.
        new Directory(seed.getAsJsonObject("directory")).register(http);
        Gateway gateway = new Gateway(tokens, seed.getAsJsonObject("gateway")).register(http);
        Signing signing = new Signing(tokens).register(http);
        new Clik(gateway, signing, seed.getAsJsonObject("gateway").getAsJsonObject("clik")).register(http);
        new ProjEmployee(gateway, seed.getAsJsonObject("gateway").getAsJsonObject("projEmployee")).register(http);


        // PAD's inbox, self-service, process engine and dossier commands; the gateway's portal and DeepBox status.
        PadInbox inbox = new PadInbox(seed.getAsJsonObject("pad")).register(gateway.pad);
        PadProcesses processes = new PadProcesses(seed.getAsJsonObject("pad")).register(gateway.pad);
        new PadSelfService(tokens, gateway, seed.getAsJsonObject("pad")).register(http);
        gateway.pad.command("outbox-command", (session, fields, files) ->
                "processresponse".equals(fields.get("handler")) ? processes.outbox(session, fields, files) : inbox.outbox(session, fields, files));


        // DeepBox: sign-in and API.
        new DeepBox(tokens, seed.getAsJsonObject("deepbox")).register(http, "localhost:4002");


        // The invoicing sign-in and API, geocoding and the outside lookups.
        new Invoicing(tokens, seed.getAsJsonObject("invoicing")).register(http);
        new Geo(seed.getAsJsonObject("geo")).register(http);
        new Lookups(seed.getAsJsonObject("geo")).register(http);



        http.listen(10443, false);
        http.listen(5000, false);
        http.listen(4002, false);
        http.listen(8080, true);
    }

    private static SSLContext tls(Path keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
