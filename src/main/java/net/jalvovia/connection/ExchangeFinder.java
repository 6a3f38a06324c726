/*
 * Finds a connection for each new exchange. It tries the transmitter's current connection, then a
 * pooled one, then a pooled one matching newly selected routes, and otherwise connects a new
 * RealConnection and adds it to the pool. Shared state (transmitter.connection, nextRoute, failed,
 * currentConnection) is read and written under the pool's lock. Socket closing, event callbacks,
 * route selection and the connect itself run outside that lock. newStream is the entry point;
 * markFailed, isFailed and hasRouteToTry let callers decide whether to retry.
 */
package net.jalvovia.connection;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Route;
import okhttp3.internal.Util;
import okhttp3.internal.http.ExchangeCodec;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

final class ExchangeFinder {
    private final Address address;
    private final Call call;
    /**
     * Non-null only between creating a new connection and finishing its connect, so
     * getCurrentConnection exposes the connection being established.
     */
    private RealConnection currentConnection;
    private final ConnectionPool connectionPool;
    private boolean failed;
    private final EventListener eventListener;
    /**
     * A route held for the next findConnection call. It is set when another multiplexed connection
     * wins a race, or by hasRouteToTry.
     */
    private Route nextRoute;
    private RouteSelector.RouteSelection routeSelection;
    private final RouteSelector routeSelector;
    private final Transmitter transmitter;

    ExchangeFinder(Transmitter transmitter, ConnectionPool connectionPool, Address address, Call call, EventListener eventListener) {
        this.transmitter = transmitter;
        this.connectionPool = connectionPool;
        this.address = address;
        this.call = call;
        this.eventListener = eventListener;
        this.routeSelector = new RouteSelector(address, connectionPool.routeDatabase, call, eventListener);
    }

    /**
     * Each call resets failed to false. If the call is canceled, it throws IOException either
     * before or after route selection.
     */
    private RealConnection findConnection(int connectTimeout, int readTimeout, int writeTimeout, int pingIntervalMillis, boolean connectionRetryEnabled) throws IOException {
        RealConnection releasedConnection;
        RealConnection result;
        Route route;
        Socket toClose;
        Socket socketToClose = null;
        boolean foundPooledConnection;
        synchronized (this.connectionPool) {
            if (this.transmitter.isCanceled()) {
                throw new IOException("Canceled");
            }
            this.failed = false;
            releasedConnection = this.transmitter.connection;
            // A held connection that accepts no new exchanges is released. Its socket is closed
            // only after the lock is dropped.
            toClose = releasedConnection != null && releasedConnection.noNewExchanges ? this.transmitter.releaseConnectionNoEvents() : null;
            result = this.transmitter.connection;
            if (result != null) {
                // The current connection was kept, so nothing was released
                releasedConnection = null;
            }
            foundPooledConnection = false;
            route = null;
            if (result == null) {
                // Pool lookup without routes and without requiring multiplexing, so only
                // connections already matching this address are found.
                if (this.connectionPool.acquire(this.address, this.transmitter, null, false)) {
                    result = this.transmitter.connection;
                    foundPooledConnection = true;
                } else if (this.nextRoute != null) {
                    route = this.nextRoute;
                    this.nextRoute = null;
                } else if (canReuseCurrentConnection()) {
                    route = this.transmitter.connection.route();
                }
            }
        }
        // Closing and event callbacks run outside the lock.
        Util.closeQuietly(toClose);
        if (releasedConnection != null) {
            this.eventListener.connectionReleased(this.call, releasedConnection);
        }
        if (foundPooledConnection) {
            this.eventListener.connectionAcquired(this.call, result);
        }
        if (result != null) {
            return result;
        }
        boolean isNewRouteNeeded = false;
        // A new route selection is fetched only when no route is set and the current selection is
        // missing or used up. It runs outside the pool lock.
        if (route == null && (this.routeSelection == null || !this.routeSelection.hasNext())) {
            this.routeSelection = this.routeSelector.next();
            isNewRouteNeeded = true;
        }
        List<Route> list = null;
        synchronized (this.connectionPool) {
            if (this.transmitter.isCanceled()) {
                throw new IOException("Canceled");
            }
            if (isNewRouteNeeded) {
                // A new set of routes may match a pooled connection
                list = this.routeSelection.routes();
                // The newly known routes can match a pooled connection that the address-only
                // lookup above could not.
                if (this.connectionPool.acquire(this.address, this.transmitter, list, false)) {
                    result = this.transmitter.connection;
                    foundPooledConnection = true;
                }
            }
            if (!foundPooledConnection) {
                if (route == null) {
                    route = this.routeSelection.next();
                }
                result = new RealConnection(this.connectionPool, route);
                this.currentConnection = result;
            }
        }
        if (!foundPooledConnection) {
            // Connects outside the lock, so other calls can use the pool meanwhile. The route is
            // then recorded as good in the route database.
            result.connect(connectTimeout, readTimeout, writeTimeout, pingIntervalMillis, connectionRetryEnabled, this.call, this.eventListener);
            this.connectionPool.routeDatabase.connected(result.route());
            synchronized (this.connectionPool) {
                this.currentConnection = null;
                // Passing true accepts only multiplexed pool connections. Example: two calls to
                // the same host both connect; the one that finishes second finds the first's
                // connection, drops its own and saves its route in nextRoute.
                if (this.connectionPool.acquire(this.address, this.transmitter, list, true)) {
                    // Another multiplexed connection won the race; close the new one
                    result.noNewExchanges = true;
                    socketToClose = result.socket();
                    result = this.transmitter.connection;
                    this.nextRoute = route;
                } else {
                    this.connectionPool.put(result);
                    this.transmitter.acquireConnectionNoEvents(result);
                }
            }
            Util.closeQuietly(socketToClose);
        }
        this.eventListener.connectionAcquired(this.call, result);
        return result;
    }

    /**
     * A connection with no allocations that is not busy is returned without a health check. Others
     * must pass isHealthy; an unhealthy one is closed and the loop asks findConnection again.
     */
    private RealConnection findHealthyConnection(int connectTimeout, int readTimeout, int writeTimeout, int pingIntervalMillis, boolean connectionRetryEnabled, boolean doExtensiveHealthChecks) throws IOException {
        while (true) {
            RealConnection candidate = findConnection(connectTimeout, readTimeout, writeTimeout, pingIntervalMillis, connectionRetryEnabled);
            synchronized (this.connectionPool) {
                if (candidate.allocationCount == 0) {
                    if (!candidate.isBusy()) {
                        return candidate;
                    }
                }
            }
            if (candidate.isHealthy(doExtensiveHealthChecks)) {
                return candidate;
            }
            candidate.close();
        }
    }

    /**
     * Reusable only if a connection is held, its route has no recorded failures, and its URL
     * matches this address per Util.sameConnection.
     */
    private boolean canReuseCurrentConnection() {
        RealConnection currentConnection = this.transmitter.connection;
        return currentConnection != null && currentConnection.routeFailureCount == 0 && Util.sameConnection(currentConnection.route().address().url(), this.address.url());
    }

    RealConnection getCurrentConnection() {
        return this.currentConnection;
    }

    /**
     * Timeouts come from the chain, and the ping interval and retry flag from the client. Any
     * failure calls markFailed: a RouteException is rethrown as is, and other IOExceptions are
     * wrapped in a RouteException.
     */
    public ExchangeCodec newStream(OkHttpClient client, Interceptor.Chain chain, boolean doExtensiveHealthChecks) {
        int connectTimeout = chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();
        int writeTimeout = chain.writeTimeoutMillis();
        int pingIntervalMillis = client.pingIntervalMillis();
        boolean connectionRetryEnabled = client.retryOnConnectionFailure();
        try {
            return findHealthyConnection(connectTimeout, readTimeout, writeTimeout, pingIntervalMillis, connectionRetryEnabled, doExtensiveHealthChecks).newCodec(client, chain);
        } catch (RouteException e) {
            markFailed();
            throw e;
        } catch (IOException e) {
            markFailed();
            throw new RouteException(e);
        }
    }

    /**
     * Has a side effect: if the current connection can be reused, its route is stored in nextRoute
     * for the next findConnection call to consume.
     */
    boolean hasRouteToTry() {
        boolean hasRoute;
        synchronized (this.connectionPool) {
            if (this.nextRoute != null) {
                return true;
            }
            if (!canReuseCurrentConnection()) {
                if (this.routeSelection != null) {
                    if (this.routeSelection.hasNext()) {
                        hasRoute = true;
                        return hasRoute;
                    }
                }
                hasRoute = this.routeSelector.hasNext();
                return hasRoute;
            }
            this.nextRoute = this.transmitter.connection.route();
            return true;
        }
    }

    /**
     * Read under the pool lock, the same lock findConnection and markFailed use when writing this
     * flag.
     */
    boolean isFailed() {
        boolean failed;
        synchronized (this.connectionPool) {
            failed = this.failed;
        }
        return failed;
    }

    void markFailed() {
        synchronized (this.connectionPool) {
            this.failed = true;
        }
    }
}
