package app.map.view;

import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects on a map widget, in the order added. With allowDuplicates false an object is held once.
 */
public class MapObjectManager {

    private final boolean allowDuplicates;
    private final List<MapObject> objects = new ArrayList<MapObject>();

    public MapObjectManager(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public synchronized boolean add(MapObject object) {
        if (object == null || (!allowDuplicates && objects.contains(object))) {
            return false;
        }
        return objects.add(object);
    }

    public boolean addRoute(MapRoute route) {
        return add(route);
    }

    public synchronized boolean remove(MapObject object) {
        return objects.remove(object);
    }

    public synchronized void clear() {
        objects.clear();
    }

    /**
     * A copy, safe to walk while objects are added or removed.
     */
    public synchronized List<MapObject> getObjects() {
        return new ArrayList<MapObject>(objects);
    }
}
