package ch.abacus.android.abainbox.services.peng.response;

import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseDownloadStartableProcesses extends BaseResponse
{
    public List<Item> items = new ArrayList<>();

    /**
     * A process the user may start.
     */
    public static class Item
    {
        public String  id;
        public String  name;
        public String  context;
        /** the name under which the app starts it, or null for other processes */
        public String  systemProcess;
    }
}
