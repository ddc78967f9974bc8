// Stand-in for the HERE SDK's MapContainer: a group of map objects added and removed together.
package com.here.android.mpa.mapping;

import java.util.ArrayList;
import java.util.List;

public class MapContainer extends MapObject {
    private final List<MapObject> objects = new ArrayList<>();

    @Override
    public Type getType() {
        return Type.CONTAINER;
    }

    public boolean addMapObject(MapObject object) {
        return object != null && !objects.contains(object) && objects.add(object);
    }

    public boolean removeMapObject(MapObject object) {
        return objects.remove(object);
    }

    public boolean removeAllMapObjects() {
        objects.clear();
        return true;
    }

    public List<MapObject> getAllMapObjects() {
        return new ArrayList<>(objects);
    }
}
