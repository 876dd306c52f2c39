/*
 * Response that adds the server's configuration properties to the fields of BaseResponse.
 */
package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.services.sync.data.ConfigurationProperties;
import ch.abacus.android.abainbox.util.BaseResponse;

public class ResponseListCategories extends BaseResponse
{
    public ConfigurationProperties configurationProperties;
}
