/*
 * Finds routes between mall stores with Dijkstra's shortest-path search, over a graph built from
 * the vertex, junction and graph data of other manager singletons. For two stores it registers
 * temporary points p1 and p2 at their intersection coordinates and gives each one edges to its
 * store's start and end intersections. It then rebuilds the vertex map, adds reverse edges back to
 * p1 and p2, and searches from p1. convertPoints turns the vertex chain into Points framed by both
 * store doors, and computePathForMultipleStores chains legs by always visiting the nearest
 * remaining store. Vertices keep per-search state, so each search uses freshly built ones.
 */
package com.ixvano.mallmanager;

import android.graphics.Point;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.PriorityQueue;

public class RoutingManager {

    public final String TAG = "Routing";
    private boolean mIsRoutingDataInitialized = false;
    /**
     * Maps each vertex and junction ID to its Vertex. initializeRouting replaces the whole map on
     * each call, which also drops all earlier search state.
     */
    private HashMap<String, Vertex> mVertexHashMap;

    private final String INTERSECTION_X = "intersection_x";
    private final String INTERSECTION_Y = "intersection_y";
    private final String INTERSECTION_PATH_START = "intersection_path_start";
    private final String INTERSECTION_PATH_END = "intersection_path_end";
    private final String START_STORE_HASH_KEY = "p1";
    private final String END_STORE_HASH_KEY = "p2";

    private static final RoutingManager routingManager = new RoutingManager();

    public RoutingManager(){
    }

    /**
     * Returns the shared instance created at class load. The constructor is public, so separately
     * built instances have their own vertex map and flag.
     */
    public static synchronized RoutingManager getInstance() {
        return routingManager;
    }

    /**
     * Compared by minDistance, so the priority queue in computePaths always yields the closest
     * unsettled vertex. minDistance and previous are written during a search and never reset, so a
     * Vertex serves only one search.
     */
    public class Vertex implements Comparable<Vertex>
    {
        /**
         * Null until addAdjacencies runs for this vertex. computePaths throws on a vertex that is
         * reached while this is still null.
         */
        public Edge[] adjacencies;
        public double minDistance = Double.POSITIVE_INFINITY;
        public Vertex previous;
        public final String name;
        public Vertex(String argName) { name = argName; }
        public String toString() { return name; }
        public int compareTo(Vertex other)
        {
            return Double.compare(minDistance, other.minDistance);
        }
    }

    public class Edge
    {
        public final Vertex target;
        public final double weight;
        public Edge(Vertex argTarget, double argWeight)
        { target = argTarget; weight = argWeight; }
    }

    /**
     * Runs Dijkstra from source. It polls the vertex with the least distance and relaxes each
     * outgoing edge, leaving every reachable vertex with its shortest distance and a previous link
     * back toward source. Example: source p1 has edges to v3 (5) and v7 (8), and v3 has an edge to
     * v7 (2). v7 first gets 8, then 7 through v3, with previous set to v3. The result holds only
     * for non-negative weights.
     */
    public static void computePaths(Vertex source)
    {
        try{
            source.minDistance = 0.;
            PriorityQueue<Vertex> vertexQueue = new PriorityQueue<Vertex>();
            vertexQueue.add(source);

            while (!vertexQueue.isEmpty()) {
                Vertex u = vertexQueue.poll();

                for (Edge e : u.adjacencies)
                {
                    Vertex v = e.target;
                    double weight = e.weight;
                    double distanceThroughU = u.minDistance + weight;
                    if (distanceThroughU < v.minDistance) {
                        // Removing before changing minDistance matters. The queue orders by that
                        // field and does not re-sort on its own, so changing it while v is queued
                        // could break the heap; re-adding afterward places v by its new distance.
                        vertexQueue.remove(v);

                        v.minDistance = distanceThroughU ;
                        v.previous = u;
                        vertexQueue.add(v);
                    }
                }
            }
        }catch(Exception e) {
            // A null adjacency array or a null edge target throws, and the search stops with only
            // the distances found so far.
            e.printStackTrace();
            Log.e(RoutingManager.getInstance().TAG, "error computing path: " + e);
        }

    }

    /**
     * Follows previous links from target back to the search source, whose previous is null, then
     * reverses the list into source-first order. If target was never reached, the list holds only
     * target, which is why callers treat size one as no route.
     */
    public static ArrayList<Vertex> getShortestPathTo(Vertex target)
    {
        ArrayList<Vertex> path = new ArrayList<Vertex>();
        try{
            for (Vertex vertice = target; vertice != null; vertice = vertice.previous){
                path.add(vertice);
            }
            Collections.reverse(path);
        }catch(Exception e) {
            e.printStackTrace();
            Log.e(RoutingManager.getInstance().TAG, "error in getShortestPathTo : " + e);
        }
        return path;
    }

    /**
     * Builds fresh Vertex objects for every vertex ID and then every junction ID; a junction ID
     * equal to a vertex ID replaces that vertex. Only IDs that have a graph entry get adjacencies,
     * and the rest keep null. The flag ends false only when an exception escapes the loops.
     */
    public void initializeRouting(){

        try{
            ArrayList<String> verticeList = VerticeManager.getInstance().mVerticeIDList;
            ArrayList<String> graphlist = GraphManager.getInstance().mGraphIDList;
            ArrayList<String> junctionList = JunctionManager.getInstance().mJuncIDList;
            Vertex vertex;
            String graphKey;

            mVertexHashMap = new HashMap<String, Vertex>();

            //loop through vertice list and create a Vertex out of each one and put into hashmap with the name as the key
            for (int i=0;i<verticeList.size();i++) {
                vertex = new Vertex(verticeList.get(i));
                mVertexHashMap.put(verticeList.get(i), vertex);
            }

            //loop through and add junctions to go directly to graphs (we can get this information from junctions)
            for (int i=0;i<junctionList.size();i++){
                vertex = new Vertex(junctionList.get(i));
                mVertexHashMap.put(junctionList.get(i), vertex);
            }

            //loop through and connect junctions in the graph
            for (int i=0;i<graphlist.size();i++){
                graphKey = graphlist.get(i);
                if(mVertexHashMap.containsKey(graphKey)){
                    vertex = mVertexHashMap.get(graphKey);
                    addAdjacencies(vertex,mVertexHashMap);
                }else {
                    Log.e(TAG, "shouldn't come in here");
                }
                mIsRoutingDataInitialized = true;
            }
            mIsRoutingDataInitialized = true;
        }catch(Exception e) {
            e.printStackTrace();
            mIsRoutingDataInitialized = false;
        }
    }

    /**
     * Reads this vertex's entry in GraphManager's graphs, a map from neighbour name to distance,
     * and builds one Edge per entry. Example: {v3: 40.0, v4: 60.0} gives edges to v3 weighted 40
     * and to v4 weighted 60. Each distance must be a boxed Double or the cast throws, leaving the
     * later slots null. A neighbour name missing from vertexHashmap yields an Edge with a null
     * target.
     */
    public void addAdjacencies(Vertex vertex,HashMap<String,Vertex> vertexHashmap){

        try{
            LinkedTreeMap<String,Object> hashInsideHash = (LinkedTreeMap<String,Object>)GraphManager.getInstance().mGraphs.get(vertex.name);

            ArrayList<String> keysInEachGraph = new ArrayList<String>();
            for (String key:hashInsideHash.keySet()){
                keysInEachGraph.add(key);
            }

            vertex.adjacencies = new Edge[keysInEachGraph.size()];

            for (int i=0;i<keysInEachGraph.size();i++){
                String edgeName = keysInEachGraph.get(i);
                double distance = (double)hashInsideHash.get(edgeName);
                Vertex edgeVertex = vertexHashmap.get(edgeName);

                vertex.adjacencies[i] =  new Edge(edgeVertex, distance);
            }
        }catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "couldn't add adjancies");
        }

    }

    /**
     * Returns the weight of the first edge whose target has vertex's name, or 0 when none matches.
     * updateExistingAdjacencies uses this value as the weight of the reverse edge.
     */
    public double findDistanceFromAdjacency(Vertex vertex,Edge[] adjacencies){
        double distance = 0;
        for (int i=0;i<adjacencies.length;i++){
            if (adjacencies[i].target.name.equals(vertex.name)){
                distance = adjacencies[i].weight;
                break;
            }
        }
        return distance;
    }

    /**
     * Makes the new vertex reachable, since its own edges only lead out. Each of the store's two
     * intersections gets an edge back to it with the same weight, in an array rebuilt one slot
     * longer. Example: p1 has an edge to v3 of 40 and the store's start intersection is v3, so v3
     * gains an edge to p1 of 40.
     */
    public void updateExistingAdjacencies(Vertex vertexOfInterest,int storeID, HashMap<String,Vertex> vertexHashmap) {
        try{

            String p1_intersection_path_start_key = StoreManager.getInstance().getString(storeID,"intersection_path_start");

            Vertex v_start = vertexHashmap.get(p1_intersection_path_start_key);

            Edge[] newAdjacencies = new Edge[v_start.adjacencies.length+1];

            for (int i=0;i<v_start.adjacencies.length;i++){
                newAdjacencies[i] = v_start.adjacencies[i];
            }

            double distance = findDistanceFromAdjacency(v_start,vertexOfInterest.adjacencies);

            // add the vertex of interest to the end of the list of adjacencies
            newAdjacencies[v_start.adjacencies.length] = new Edge(vertexOfInterest, distance);

            v_start.adjacencies = newAdjacencies;

            String p1_intersection_path_end_key = StoreManager.getInstance().getString(storeID,"intersection_path_end");

            Vertex v_end = vertexHashmap.get(p1_intersection_path_end_key);

            newAdjacencies = new Edge[v_end.adjacencies.length+1];

            for (int i=0;i<v_end.adjacencies.length;i++){
                newAdjacencies[i] = v_end.adjacencies[i];
            }

            distance = findDistanceFromAdjacency(v_end,vertexOfInterest.adjacencies);

            // add the vertex of interest to the end of the list of adjacencies
            newAdjacencies[v_end.adjacencies.length] = new Edge(vertexOfInterest, distance);

            v_end.adjacencies = newAdjacencies;

        }catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "couldn't update the existing adjacencies (graph)");
        }

    }

    public void removeManuallyAddedOldAdjacencies(){
    }

    /**
     * Registers the two stores' intersection coordinates under the fixed names p1 and p2. Must run
     * before addStartEndGraphs, which reads these points back by name.
     */
    public void addStartEndVertices(int p1StoreID, int p2StoreID) {
        try{
            int p1_intersection_x = StoreManager.getInstance().getInt(p1StoreID,"intersection_x");
            int p1_intersection_y = StoreManager.getInstance().getInt(p1StoreID,"intersection_y");
            int p2_intersection_x = StoreManager.getInstance().getInt(p2StoreID, "intersection_x");
            int p2_intersection_y = StoreManager.getInstance().getInt(p2StoreID, "intersection_y");
            VerticeManager.getInstance().addVertice("p1",p1_intersection_x,p1_intersection_y);
            VerticeManager.getInstance().addVertice("p2",p2_intersection_x,p2_intersection_y);
        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "Path cannot be found - error adding the two store vertices: " + e);
        }
    }

    /**
     * Sums straight-line distances between consecutive points: (0,0), (3,4), (3,10) gives 5 + 6 =
     * 11. A null, empty or single-point list gives 0.
     */
    public double getTotalDistanceInPath(ArrayList<Point> pathPoint){
        double totalDistance = 0;
        if (pathPoint!=null){
            for (int i=0;i<(pathPoint.size()-1);i++){
                totalDistance += getDistance(pathPoint.get(i),pathPoint.get(i+1));
            }
        }
        return totalDistance;
    }

    /**
     * Orders stores greedily by nearest next stop. storesToVisitInOrder must already hold the
     * start store at index 0. Pass i finds the remaining store whose leg from slot i is shortest,
     * writes it into slot i+1, stores the leg at index i of entirePath and entirePathPoints, and
     * removes it from storesToVisit. Example: from A, legs of 120 to B and 80 to C put C next,
     * then the search resumes from C with only B left. Both output lists must have equal length,
     * since one size check governs both.
     */
    public void computePathForMultipleStores(ArrayList<ArrayList<Vertex>> entirePath,ArrayList<Integer> storesToVisit,
                                             ArrayList<Integer> storesToVisitInOrder,ArrayList<ArrayList<Point>> entirePathPoints){
        ArrayList<Point> pathPoint;
        ArrayList<Vertex> path;
        double newPathDistance;
        double totalPathDistance;
        int storePosition;

        int initialNumbOfStores = storesToVisit.size();

        // Runs once per store in the starting list, so storesToVisit ends empty.
        for (int i=0;i<initialNumbOfStores;i++){

            totalPathDistance = 0;
            storePosition = 0;

            for (int j=0;j<storesToVisit.size();j++) {
                pathPoint = new ArrayList<Point>();

                path = convertPoints(storesToVisitInOrder.get(i),storesToVisit.get(j),pathPoint);

                newPathDistance = RoutingManager.getInstance().getTotalDistanceInPath(pathPoint);

                // A distance of 0 also means "nothing picked yet", so any later candidate replaces
                // a zero-length one. A leg with no points (a store that can't be reached) also
                // measures 0, and is picked only while nothing longer is.
                if (totalPathDistance == 0 || (!pathPoint.isEmpty() && newPathDistance < totalPathDistance)){

                        totalPathDistance = newPathDistance;

                    if ((storesToVisitInOrder.size()-1)>=(i+1)) {
                        storesToVisitInOrder.set(i + 1, storesToVisit.get(j));
                    }else{
                        storesToVisitInOrder.add(storesToVisit.get(j));
                    }

                    if (entirePathPoints.size()>=(i+1)){
                        entirePathPoints.set(i,pathPoint);
                        entirePath.set(i, path);
                    }else{
                        entirePathPoints.add(pathPoint);
                        entirePath.add(path);
                    }
                    storePosition = j;
                }
            }
            // The first candidate is always taken because totalPathDistance starts at 0, so
            // storePosition always indexes the chosen store.
            storesToVisit.remove(storePosition);
        }
    }

    /**
     * Turns the vertex route between two stores into drawable points framed by the stores' doors.
     * It pads path so its entries line up with pathPoint when every name starts with v, p or j:
     * [p1, v3, p2] becomes [d1, p1, v3, p2, d2], against [from door, p1, v3, p2, to door]. With no
     * route (size 0 or 1), pathPoint stays empty.
     */
    public ArrayList<Vertex> convertPoints(int fromStoreID,int toStoreID,ArrayList<Point> pathPoint) {
        Point point;
        ArrayList<Vertex> path = RoutingManager.getInstance().getShortestPathTo(fromStoreID, toStoreID);

        if (path.size()>1){ // the size will never be one, unless points cannot be reached
            pathPoint.add(StoreManager.getInstance().getPointForStoreDoor(fromStoreID));
            path.add(0, new Vertex("d1"));


            for (int i = 0; i < path.size(); i++) {
                // Names starting with v or p, including p1 and p2, are looked up among vertices,
                // and names starting with j among junctions. Any other prefix, such as the d1
                // inserted above, adds no point.
                if (path.get(i).name.startsWith("v") || path.get(i).name.startsWith("p")) {
                    point = VerticeManager.getInstance().getPoint(path.get(i).name);
                    pathPoint.add(point);

                }else if(path.get(i).name.startsWith("j")){
                    point = JunctionManager.getInstance().getPoint(path.get(i).name);
                    pathPoint.add(point);
                }
            }
            pathPoint.add(StoreManager.getInstance().getPointForStoreDoor(toStoreID));
            path.add(new Vertex("d2"));
        }

        return path;
    }


    /**
     * Euclidean distance in the points' coordinate units: (0,0) to (3,4) is 5.
     */
    public double getDistance(Point p1, Point p2) {
        double distance = Math.sqrt(Math.pow((p2.x-p1.x),2.0) + Math.pow((p2.y - p1.y),2.0 ));
        return distance;
    }


    /**
     * Creates graph entries for p1 and p2 holding straight-line distances to each store's start
     * and end intersections; addAdjacencies later turns these into their outgoing edges. p1 and p2
     * are read back from VerticeManager, so addStartEndVertices must run first, and the
     * intersection keys are looked up as vertices, not junctions. If a store's start and end keys
     * are equal, the second put replaces the first and only one edge results.
     */
    public void addStartEndGraphs(int p1StoreID, int p2StoreID){

        try{

            ///////////////P1///////////////////////
            Point p1 = VerticeManager.getInstance().getPoint("p1");
            //get p1's intersections
            String p1_intersection_path_start_key = StoreManager.getInstance().getString(p1StoreID,"intersection_path_start");
            String p1_intersection_path_end_key = StoreManager.getInstance().getString(p1StoreID,"intersection_path_end");

            //get the points of p1's intersections
            Point p1_intersection_path_start_point = VerticeManager.getInstance().getPoint(p1_intersection_path_start_key);
            Point p1_intersection_path_end_point= VerticeManager.getInstance().getPoint(p1_intersection_path_end_key);


            //create a hashmap of the additional p1 graph
            LinkedTreeMap<String,Object> hashInsideHash = new LinkedTreeMap<String,Object>();
            hashInsideHash.put(p1_intersection_path_start_key,getDistance(p1,p1_intersection_path_start_point));
            hashInsideHash.put(p1_intersection_path_end_key, getDistance(p1, p1_intersection_path_end_point));
            GraphManager.getInstance().addGraph("p1", hashInsideHash);

            ///////////////P2///////////////////////
            Point p2 = VerticeManager.getInstance().getPoint("p2");
            //get p2's intersections
            String p2_intersection_path_start_key = StoreManager.getInstance().getString(p2StoreID,"intersection_path_start");
            String p2_intersection_path_end_key = StoreManager.getInstance().getString(p2StoreID,"intersection_path_end");

            //get the points of p2's intersections
            Point p2_intersection_path_start_point = VerticeManager.getInstance().getPoint(p2_intersection_path_start_key);
            Point p2_intersection_path_end_point= VerticeManager.getInstance().getPoint(p2_intersection_path_end_key);


            //create a hashmap of the additional p2 graph
            LinkedTreeMap<String,Object> hashInsideHash1 = new LinkedTreeMap<String,Object>();
            hashInsideHash1.put(p2_intersection_path_start_key,getDistance(p2,p2_intersection_path_start_point));
            hashInsideHash1.put(p2_intersection_path_end_key,getDistance(p2,p2_intersection_path_end_point));
            GraphManager.getInstance().addGraph("p2", hashInsideHash1);

        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "Path cannot be found - error adding the two store vertices: " + e);
        }
    }

    public ArrayList<Vertex> getShortestPathTo(int p1StoreID,int p2StoreID)
    {
        ArrayList<Vertex> path = new ArrayList<Vertex>();
        path = getShortestPathTo(path, p1StoreID, p2StoreID);
        return path;
    }

    /**
     * Routes from store p1StoreID to p2StoreID. The temporary points and graphs are registered
     * before any check, so they exist even when no route is found. Missing intersection keys
     * return path unchanged, and stores sharing both intersections get [p1, p2] appended to path.
     * Otherwise the graph is rebuilt and searched, and path is replaced by a new list, so callers
     * must use the returned list.
     */
    public ArrayList<Vertex> getShortestPathTo(ArrayList<Vertex> path,int p1StoreID,int p2StoreID)
    {
        String p1_intersection_path_start = StoreManager.getInstance().getString(p1StoreID,"intersection_path_start");
        String p1_intersection_path_end = StoreManager.getInstance().getString(p1StoreID,"intersection_path_end");
        String p2_intersection_path_start = StoreManager.getInstance().getString(p2StoreID, "intersection_path_start");
        String p2_intersection_path_end = StoreManager.getInstance().getString(p2StoreID, "intersection_path_end");

        //////// add a vertice for P1 and P2 //////////
        addStartEndVertices(p1StoreID, p2StoreID);

        //////// create a graph for the p1 and the p2 ////////
        addStartEndGraphs(p1StoreID,p2StoreID);

        // An empty string and the text "null" both count as a missing intersection key. Either
        // one, on any of the four keys, ends the routing here.
        if ((p1_intersection_path_start.equals("") || p1_intersection_path_start.equals("null")) ||
                (p1_intersection_path_end.equals("") || p1_intersection_path_end.equals("null")) ||
                (p2_intersection_path_start.equals("") || p2_intersection_path_start.equals("null")) ||
                (p2_intersection_path_end.equals("") || p2_intersection_path_end.equals("null")) ){
            Log.e(TAG, "Path cannot be found - the store doesn't have nearby vertices");
        }else if (p1_intersection_path_start.equals(p2_intersection_path_start) && p1_intersection_path_end.equals(p2_intersection_path_end)){
            // if both stores are in the same row (same path, which means same start and end intersections)
            path.add(new Vertex("p1"));
            path.add(new Vertex("p2"));
            Log.i(TAG, "Route is straight line - two stores are in the same line");
        }else {

            // Rebuilding gives fresh Vertex objects, so distances and previous links from an
            // earlier search do not leak into this one.
            initializeRouting();

            if (mIsRoutingDataInitialized == false) {
                Log.e(TAG, "Path cannot be found - routing initialization has a problem");
            } else {

                //creates a copy of the hashmap
                HashMap<String,Vertex> newVertexHashMap = new HashMap<String,Vertex>(mVertexHashMap);

                //////////////P1///////////////

                //we need to add P1 to the hashmap
                //we need to update the adjacencies of the points that are effected
                Vertex p1 = new Vertex("p1");
                // adding existing adjacencies for p1
                addAdjacencies(p1, newVertexHashMap);
                //adding p1 to the hashmap
                newVertexHashMap.put("p1",p1);
                //updating the paths
                updateExistingAdjacencies(p1, p1StoreID, newVertexHashMap);

                //////////////P2//////////////
                //adding P2 to the hashmap
                Vertex p2 = new Vertex("p2");
                // p2 is added the same way as p1: outgoing edges come from its own graph entry,
                // then reverse edges go onto its intersections. The map is a copy of
                // mVertexHashMap that holds the same Vertex objects. The reverse edges therefore
                // land on shared intersection vertices, while mVertexHashMap itself never gains p1
                // or p2 entries.
                addAdjacencies(p2, newVertexHashMap); // add existing adjacencies for p2
                newVertexHashMap.put("p2", p2);
                updateExistingAdjacencies(p2, p2StoreID,  newVertexHashMap);///add p2's location to the graph

                // Dijkstra runs from p1 over the copied map. If p2 cannot be reached, the returned
                // list holds only p2.
                if (newVertexHashMap != null && newVertexHashMap.containsKey("p1") && newVertexHashMap.containsKey("p2")) {
                    Vertex v = newVertexHashMap.get("p1");
                    computePaths(v);
                    Vertex p2Vertex = newVertexHashMap.get("p2");
                    path = getShortestPathTo(p2Vertex);
                    Log.i(TAG, "Path: " + path);
                } else if (newVertexHashMap != null && !newVertexHashMap.containsKey("p1")) {
                    Log.e(TAG, "Path cannot be found -  doesn't exist");
                } else if (newVertexHashMap != null && !newVertexHashMap.containsKey("p2")) {
                    Log.e(TAG, "Path cannot be found - endVertice doesn't exist");
                }
            }
        }

        return path;
    }

}
