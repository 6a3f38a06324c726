/*
 * Chooses which TLS ConnectionSpec to apply to a socket. It walks the list in order and remembers
 * where it stopped, so a retry after a TLS failure tries the next compatible spec.
 * configureSecureSocket picks and applies a spec and records whether a later compatible one
 * remains; connectionFailed marks later attempts as fallback and decides whether another attempt
 * is worthwhile. Calls are expected to alternate: configure an attempt, then report its failure.
 */
package net.jalvovia.connection;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

final class ConnectionSpecSelector {
    private final List<ConnectionSpec> connectionSpecs;
    private boolean isFallback;
    private boolean isFallbackPossible;
    /**
     * Index of the first spec not yet tried; it moves past each spec that gets applied.
     */
    private int nextModeIndex = 0;

    ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Scans only from nextModeIndex, which has already been advanced past the chosen spec, so it
     * asks whether a later spec could serve a retry.
     */
    private boolean hasCompatibleSpecFrom(SSLSocket socket) {
        for (int i = this.nextModeIndex; i < this.connectionSpecs.size(); i++) {
            if (this.connectionSpecs.get(i).isCompatible(socket)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example with specs [A, B, C] and a socket compatible with A and C. The first call applies A,
     * sets nextModeIndex to 1 and finds fallback possible because C fits. The second call applies
     * C, sets nextModeIndex to 3 and finds no fallback. A third call throws
     * UnknownServiceException.
     */
    ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec tlsConfiguration;
        int i = this.nextModeIndex;
        int size = this.connectionSpecs.size();
        while (true) {
            if (i >= size) {
                tlsConfiguration = null;
                break;
            }
            tlsConfiguration = this.connectionSpecs.get(i);
            if (tlsConfiguration.isCompatible(sslSocket)) {
                this.nextModeIndex = i + 1;
                break;
            }
            i++;
        }
        if (tlsConfiguration != null) {
            this.isFallbackPossible = hasCompatibleSpecFrom(sslSocket);
            // Passing isFallback lets the spec be applied in its fallback form on attempts after a
            // failure.
            Internal.instance.apply(tlsConfiguration, sslSocket, this.isFallback);
            return tlsConfiguration;
        }
        throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + this.isFallback
                + ", modes=" + this.connectionSpecs
                + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
    }

    /**
     * Sets isFallback on every call, even when it declines a retry. It returns true only for an
     * SSLException that is not a protocol, interrupt, certificate-caused handshake or
     * peer-verification failure, and only if a compatible spec remains. For example, a plain
     * SSLException with fallback possible returns true.
     */
    boolean connectionFailed(IOException e) {
        this.isFallback = true;
        if (!this.isFallbackPossible) {
            return false;
        }
        if (e instanceof ProtocolException) {
            return false;
        }
        if (e instanceof InterruptedIOException) {
            return false;
        }
        // A handshake rejected because of its certificate will fail the same way under other TLS
        // settings.
        if ((e instanceof SSLHandshakeException) && (e.getCause() instanceof CertificateException)) {
            return false;
        }
        if (e instanceof SSLPeerUnverifiedException) {
            return false;
        }
        return e instanceof SSLException;
    }
}
