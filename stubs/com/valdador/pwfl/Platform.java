// Stand-in for the workflow platform, which can't be had here: the start that loads this plug-in.
package com.valdador.pwfl;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * Serves the plug-in's Spring MVC endpoints and the platform's data source read on localhost, at
 * the port the PORT setting gives (8080 without it).
 */
public final class Platform {

    private final Server server;
    private final AnnotationConfigWebApplicationContext context;

    private Platform(Server server, AnnotationConfigWebApplicationContext context) {
        this.server = server;
        this.context = context;
    }

    public static void main(String[] args) throws Exception {
        Platform platform = start(Integer.parseInt(System.getenv().getOrDefault("PORT", "8080")));
        platform.server.join();
    }

    /**
     * One web context over the plug-in's package and the stand-in's own beans, as the platform
     * loads a plug-in; port 0 takes a free port.
     */
    public static Platform start(int port) throws Exception {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(Config.class);

        ServletContextHandler handler = new ServletContextHandler();
        // The listener starts the context with the server, so a plug-in that fails to load fails
        // the start; the servlet then finds the context running and uses it as it is.
        handler.addEventListener(new ContextLoaderListener(context));
        handler.addServlet(new ServletHolder(new DispatcherServlet(context)), "/");

        Server server = new Server(new InetSocketAddress("localhost", port));
        server.setHandler(handler);
        server.start();
        return new Platform(server, context);
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public WebApplicationContext getContext() {
        return context;
    }

    public void stop() throws Exception {
        server.stop();
    }

    @Configuration
    @EnableWebMvc
    @ComponentScan({"com.valdador.pwfl", "com.valdador.plugin.datasource.rest"})
    static class Config {
    }
}
