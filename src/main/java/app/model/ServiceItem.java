package app.model;

/**
 * A service (channel) of a bouquet, a provider or an IPTV list. Its reference and name are the
 * event fields serviceRef and serviceName; two services with the same reference are equal.
 */
public class ServiceItem extends EpgEvent {
    /** Service id of an IPTV channel (services.svcid, iptv_channels.channel_id). */
    public String name;
    /** Name of the bouquet the service is stored under (services.bouquet). */
    public String bouquetRef;
    /** Picon address (services.piconurl). */
    public String parentRef;
    /** EPG address of an IPTV channel (services.epgurl). */
    public String imageUrl;
    /** Alternative service reference (services.altserviceref); for a provider's services the provider. */
    public String provider;
    /** Row id of a provider (provider._id). */
    public String providerId;
    /** Position in the bouquet (services.pos). */
    public int listIndex;
    /** Bouquet row id (services.bqid). */
    public int version;
    /** A radio service. */
    public boolean locked;
    /** Name to store when the service is renamed. */
    public String newServiceName;

    public String getRef() {
        return serviceRef;
    }

    /** The service itself. */
    @Override
    public ServiceItem getService() {
        return this;
    }

    @Override
    public String getKey() {
        return serviceRef;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServiceItem)) {
            return false;
        }
        String ref = ((ServiceItem) other).serviceRef;
        return serviceRef != null && serviceRef.equals(ref);
    }

    @Override
    public int hashCode() {
        return serviceRef == null ? 0 : serviceRef.hashCode();
    }

    @Override
    public String toString() {
        return serviceName != null ? serviceName : String.valueOf(serviceRef);
    }
}
