package com.beldevel.dev2waldo.devisor.client;

/**
 * A short example of the client against a running DeVISor (started with
 * 001_beldevel/devisor.sh) that holds the ontology 001_beldevel/onts/home.owl.
 */
public class Example {

    private static final String PREFIX = "PREFIX home: <http://www.beldevel.com/ontologies/home#>\n";

    public static void main(String[] args) throws Exception {
        DeVISorClient client = args.length == 2
                ? new DeVISorClient(args[0], Integer.parseInt(args[1])) : new DeVISorClient();
        client.initialize();
        client.runSparqlUpdateFromString(PREFIX
                + "INSERT DATA { home:KitchenLamp a home:Lamp ; home:locatedIn home:Kitchen . }");
        // Both answers are inferred: the lamp is a Device (subclass) and the kitchen contains it (inverse)
        System.out.println(client.runSparqlQueryFromString(PREFIX
                + "SELECT ?type ?room WHERE { home:KitchenLamp a ?type . ?room home:contains home:KitchenLamp . }"));
    }
}
