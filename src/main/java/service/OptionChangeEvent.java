package service;

import config.ServiceType;

import java.util.EventObject;

/**
 * Tells listeners that the option store of a service type has changed; the source is the store.
 */
public class OptionChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ServiceType serviceType;

    /**
     * The source is the store that changed; serviceType tells listeners which store it is.
     */
    public OptionChangeEvent(Object source, ServiceType serviceType) {
        super(source);
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }
}
