package abx.compat;

import io.adbrix.sdk.domain.CompatConstants;

/**
 * Compatibility constants.
 * Fields are inherited from {@link CompatConstants}.
 */
public class SdkCompatConstants extends CompatConstants
{
}
