package app.model;

import java.util.ArrayList;
import java.util.List;

import app.epg.AppController;
import app.main.Preferences;

/**
 * A bouquet: its reference, name, position and services. A bouquet read in light form loads its
 * services from the database when they are first asked for.
 * <p>
 * Callers read the bouquet's id also as id and eventId, its reference as reference and bouquetRef,
 * its name as bouquetName, name and title; the setters, setBouquetName and replaceServices keep
 * them equal.
 */
public class ServiceList extends EpgEvent {
    /** Most services a bouquet keeps. */
    public final int maxServices;
    /** Id of the bouquet (bouquets.bouquetid): its reference, or a number for generated bouquets. */
    public String id;
    public String reference;
    public String bouquetRef;
    public String name;
    /** Order of the bouquet (bouquets.pos). */
    public int version;
    public boolean radio;
    /** The services were read; false for a bouquet read in light form. */
    public boolean loaded = true;
    /** All services, markers included; allServices is the same list. */
    public final ArrayList<ServiceItem> services = new ArrayList<>();
    public final ArrayList<ServiceItem> allServices = services;
    /** The services without markers. */
    public final ArrayList<ServiceItem> playableServices = new ArrayList<>();

    public ServiceList(int maxServices) {
        this.maxServices = maxServices;
    }

    private void syncIds() {
        if (bouquetId == null) {
            bouquetId = id != null ? id : reference != null ? reference : bouquetRef;
        }
        if (id == null) {
            id = bouquetId;
        }
        if (reference == null) {
            reference = bouquetRef != null ? bouquetRef : bouquetId;
        }
        if (bouquetRef == null) {
            bouquetRef = reference;
        }
        if (eventId == null) {
            eventId = bouquetId;
        }
    }

    public void setBouquetId(String bouquetId) {
        this.bouquetId = bouquetId;
        this.id = bouquetId;
        this.eventId = bouquetId;
        syncIds();
    }

    @Override
    public void setBouquetName(String bouquetName) {
        super.setBouquetName(bouquetName);
        this.name = bouquetName;
        this.title = bouquetName;
        // Radio bouquets are stored and listed under a "Radio: " prefix.
        if (bouquetName != null && bouquetName.startsWith("Radio: ")) {
            this.radio = true;
        }
        syncIds();
    }

    /** The bouquet's service reference. */
    @Override
    public String getReference() {
        syncIds();
        return reference;
    }

    @Override
    public String getKey() {
        syncIds();
        return bouquetId;
    }

    /** The services, read from the database first when the bouquet was read in light form. */
    public ArrayList<ServiceItem> getServices() {
        if (!loaded) {
            loadServices();
        }
        return services;
    }

    public ArrayList<ServiceItem> getPlayableServices() {
        getServices();
        return playableServices;
    }

    /** Reads the services of the bouquet for the active profile from the database. */
    public void loadServices() {
        AppController controller = AppController.getInstanceWithoutContext();
        int pid = Preferences.init(controller.getContext(false)).getOtherProfileId();
        replaceServices(controller.database.loadServices(pid, false, "pos", this));
    }

    /** Takes the given services (at most maxServices of them) in place of the present ones. */
    public void replaceServices(List<ServiceItem> newServices) {
        services.clear();
        playableServices.clear();
        if (newServices != null) {
            for (ServiceItem service : newServices) {
                if (services.size() >= maxServices) {
                    break;
                }
                services.add(service);
                if (!isMarkerRef(service.serviceRef, service.serviceName)) {
                    playableServices.add(service);
                }
            }
        }
        loaded = true;
        syncIds();
    }

    public boolean containsService(ServiceItem service) {
        return getServices().contains(service);
    }

    /** Position of the service among the playable services, -1 when the bouquet lacks it. */
    public int indexOfPlayableService(ServiceItem service) {
        return getPlayableServices().indexOf(service);
    }

    @Override
    public String toString() {
        return bouquetName != null ? bouquetName : String.valueOf(reference);
    }
}
