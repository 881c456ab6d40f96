/*
 * Declares ModaleLoginDidLogin, one no-argument callback for implementers to receive.
 */
package org.talvizo.lfcatalogue;

public interface ModaleLoginDelegate
{
    public void ModaleLoginDidLogin();
    
}
