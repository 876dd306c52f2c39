/*
 * Response type that adds nothing to the fields of BaseResponse.
 */
package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.util.BaseResponse;

public class ResponseClose extends BaseResponse
{
}
