package com.tormevo.sanctuary.client.gateway;

/**
 *
 * Connects the IDE to the license management user interface.
 */

@SuppressWarnings({"PMD.SignatureDeclareThrowsException"})

public interface ISanctLicenseManagerUiConnector extends ILicensingUiConnector
{
}
