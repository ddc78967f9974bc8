/*
 * Holds one shared Gson built with instance creators for six model types, and every fromJson and
 * toJson call runs under the instance's lock. Gson takes new Suggestion, Model, Route, Result2,
 * Item and Response2 objects from these creators, so each starts from its no-argument constructor,
 * field initializers included, before JSON values are filled in.
 */
package app.map.view;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public final class GsonHelper {

    private static volatile GsonHelper instance;

    private Gson gson;

    public synchronized <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public synchronized String toJson(Object src) {
        return gson.toJson(src);
    }

    private GsonHelper() {
        gson = new GsonBuilder().registerTypeAdapter(Suggestion.class, new SuggestionCreator())
                .registerTypeAdapter(Model.class, new ModelCreator())
                .registerTypeAdapter(Route.class, new RouteCreator())
                .registerTypeAdapter(Result2.class, new ResultCreator())
                .registerTypeAdapter(Item.class, new ItemCreator())
                .registerTypeAdapter(Response2.class, new ResponseCreator())
                .create();
    }

    /**
     * Every call takes the class lock, so concurrent first calls still build exactly one Gson; the
     * inner block re-enters a lock already held.
     */
    public static GsonHelper getInstance() {
        synchronized (GsonHelper.class) {
            if (instance == null) {
                synchronized (GsonHelper.class) {
                    if (instance == null)
                        instance = new GsonHelper();
                }
            }
            return instance;
        }
    }

    /**
     * Each creator ignores the requested Type and returns a fresh object, so the type's generic
     * parameters play no part in what gets built.
     */
    public static class SuggestionCreator implements InstanceCreator<Suggestion> {

        @Override
        public Suggestion createInstance(Type type) {
            return new Suggestion();
        }
    }

    public static class ModelCreator implements InstanceCreator<Model> {

        @Override
        public Model createInstance(Type type) {
            return new Model();
        }
    }

    public static class RouteCreator implements InstanceCreator<Route> {

        @Override
        public Route createInstance(Type type) {
            return new Route();
        }
    }

    public static class ResultCreator implements InstanceCreator<Result2> {

        @Override
        public Result2 createInstance(Type type) {
            return new Result2();
        }
    }

    public static class ItemCreator implements InstanceCreator<Item> {

        @Override
        public Item createInstance(Type type) {
            return new Item();
        }
    }

    public static class ResponseCreator implements InstanceCreator<Response2> {

        @Override
        public Response2 createInstance(Type type) {
            return new Response2();
        }
    }
}
