package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;

/**
 * <p>Notification of an event in a rete network, as a pair of type Integer/context Object.  The type indicates the bit
 * combined values chosen from the predefined constants in the class corresponding to lifecycle events, which are then
 * sent to the rete net manager.  The context object will depend on the particular event and contains further information
 * for filtering and display purposes.</p>
 */
public class ReteEvent {

    /**
     * <p>For a rule, indicates that a rule will fire</p>
     */
    public static final int RULE_FIRES = 1;
    /**
     * <p>For a rule, indicates that a rule has finished firing</p>
     */
    public static final int RULE_FIRED = RULE_FIRES << 1;
    /**
     * <p>For an activation, indicates that an activation has been added to the agenda</p>
     */
    public static final int NODE_ACTIVATED = RULE_FIRED << 1;
    /**
     * <p>For an activation, indicates that the activation has been removed from the agenda</p>
     */
    public static final int NODE_DEACTIVATED = NODE_ACTIVATED << 1;
    /**
     * <p>For a fact, indicates that the fact has been added to the rete network</p>
     */
    public static final int FACT_ASSERTED = NODE_DEACTIVATED << 1;
    /**
     * <p>For a fact, indicates that the fact has been removed from the rete network</p>
     */
    public static final int FACT_RETRACTED = FACT_ASSERTED << 1;
    /**
     * <p>For a token, indicates that the token was asserted into or created in the working memory</p>
     */
    public static final int TOKEN_CREATED = FACT_RETRACTED << 1;
    /**
     * <p>For a token, indicates that the token was retracted from the working memory</p>
     */
    public static final int TOKEN_DELETED = TOKEN_CREATED << 1;
    /**
     * <p>For a resource, the resource was generated and is yet to be used.</p>
     */
    public static final int RESOURCE_GENERATED = TOKEN_DELETED << 1;
    /**
     * <p>For a rete network, that the rete network has just started</p>
     */
    public static final int RETE_STARTED = RESOURCE_GENERATED << 1;
    /**
     * <p>For a rete network, that the rete network has stopped</p>
     */
    public static final int RETE_STOPPED = RETE_STARTED << 1;
    /**
     * <p>A negation was opened, and it is now firing due to a retraction in the right multiset.</p>
     */
    public static final int NEGATION_OPENED = RETE_STOPPED << 1;
    /**
     * <p>An opened negation has now been closed by the appearance of something on the right matching the left
     * inputs in existentially common.</p>
     */
    public static final int NEGATION_CLOSED = NEGATION_OPENED << 1;
    /**
     * <p>A contingency was opened, from which there will be further evaluation in order to complete the state
     * of the associated token.</p>
     */
    public static final int CONTINGENCY_OPENED = NEGATION_CLOSED << 1;
    /**
     * <p>A contingency was completed as having had completely evaluated to produce values for the associated token.</p>
     */
    public static final int CONTINGENCY_DONE = CONTINGENCY_OPENED << 1;
    /**
     * <p>A contingency was completed with failure, which is a negation.</p>
     */
    public static final int CONTINGENCY_UNDONE = CONTINGENCY_DONE << 1;


    /**
     * <p>An array of string names aligned with the event codes</p>
     */
    public static final String[] types = new String[] {
            "rule_fires",
            "rule_fired",
            "node_activated",
            "node_deactivated",
            "fact_asserted",
            "fact_retracted",
            "token_created",
            "token_deleted",
            "resource_generated",
            "rete_started",
            "rete_stopped",
            "negation_opened",
            "negation_closed",
            "contingency_opened",
            "contingency_done",
            "contingency_undone"
    };


    /**
     * <p>The type of this event, initialized to one of the static integers that is zero or more shifts from 1</p>
     */
    private int type = 0;
    /**
     * <p>the context of this event</p>
     */
    private Object context = null;


    /**
     * Construct the event
     * @param type One of the integer values in the static declaration of this class
     * @param context The object associated with this notification event
     */
    public ReteEvent(int type, Object context) {
        // The type is not checked. A combined or unrecognised value falls to the default branch of
        // toString.
        this.type = type;
        this.context = context;
    }


    /**
     * Get the type of this event
     * @return the integer corresponding to events
     */
    public int getType() {
        return type;
    }


    /**
     * Get the object associated with the event
     * @return The object related to the event
     */
    public Object getContext() {
        return context;
    }


    /**
     * Finds an enumeration integer from a given string name for the types of events which can be encountered in this class
     * @param typeName The human readable type name
     * @return The integer related to the type, as an event code, or 0 on failure
     */
    public static int findTypeCode(String typeName) {
        // The names must stay in the same order as the constants, since index i maps to 1 << i;
        // "node_activated" at index 2 gives 4. Matching ignores case, and an unknown or null name
        // gives 0, which selects no event.
        for (int i=0; i<types.length; i++) {
            if (types[i].equalsIgnoreCase(typeName)) {
                return 1 << i;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // The switch matches exact values, so a type that combines several bits prints as unknown.
        switch (type) {

            case RETE_STARTED: {
                // The context must be a ReteNet whose getName is not null, or a cast or null
                // pointer exception follows.
                String identity = ((ReteNet) context).getName();
                if (identity.length() > 0) {
                    // A name that already contains "network", in any case, is used as it is, to
                    // avoid repeating the word.
                    if (identity.toLowerCase().indexOf("network") >= 0) {
                        return "The " + identity + " started.";
                    } else {
                        return "The " + identity + " rete network started.";
                    }
                } else {
                    return "The rete network started.";
                }
            }

            case RETE_STOPPED: {
                String identity = ((ReteNet) context).getName();
                if (identity.length() > 0) {
                    if (identity.toLowerCase().indexOf("network") >= 0) {
                        return "The " + identity + " stopped.";
                    } else {
                        return "The " + identity + " rete network stopped.";
                    }
                } else {
                    return "The rete network stopped";
                }
            }

            case RULE_FIRED:
            case RULE_FIRES: {
                RuleNode rule = null;
                Token activation = null;
                // The context may be the rule itself or an activation of it; anything else yields
                // "An unknown rule" without failing.
                if (context instanceof RuleNode) {
                    rule = (RuleNode) context;
                }
                else if (context instanceof RuleActivation) {
                    RuleActivation activationObject = (RuleActivation) context;
                    rule = activationObject.getRule();
                    activation = activationObject.getContext();
                }
                StringBuilder builder = new StringBuilder();
                if (rule != null) {
                    String description = rule.getDescription();
                    if (description != null && description.length() > 0) {
                        // The same repetition guard as for network names, here for the word
                        // "rule".
                        if (description.toLowerCase().indexOf("rule") >= 0) {
                            builder.append("The ").append(description);
                        } else {
                            builder.append("The rule ").append(description);
                        }
                    } else {
                        builder.append("An unnamed rule");
                    }
                } else {
                    builder.append("An unknown rule");
                }
                if (type == RULE_FIRES) {
                    builder.append(" started");
                } else {
                    builder.append(" finished");
                }
                builder.append(" firing");
                if (activation != null) {
                    builder.append(" in the context of the token: ").append(activation);
                }
                return builder.toString();
            }

            case NODE_DEACTIVATED: {
                StringBuilder deactivatedMessage = new StringBuilder("Deactivation of ");
                if (context instanceof Activation) {
                    ((Activation) context).display(deactivatedMessage, "");
                } else {
                    // Contexts that are not activations are printed through string concatenation,
                    // so a null context prints "null".
                    deactivatedMessage.append("a node in the context of: ").append(context);
                }

                return deactivatedMessage.toString();
            }

            case NODE_ACTIVATED: {
                // The context must be non-null here and for both negation events, since toString
                // is called on it directly.
                return context.toString();
            }


            case FACT_ASSERTED: {
                // Concatenation tolerates a null context in these messages.
                return "A fact was asserted: " + context;
            }

            case FACT_RETRACTED: {
                return "A fact was retracted: " + context;
            }

            case TOKEN_CREATED: {
                return "A token was created: " + context;
            }

            case TOKEN_DELETED: {
                return "A token was deleted: " + context;
            }

            case RESOURCE_GENERATED: {
                return "A resource was generated: " + context;
            }

            case NEGATION_OPENED: {
                return "A negation opened on the token " + context.toString();

            }

            case NEGATION_CLOSED: {
                return "A negation closed on the token " + context.toString();
            }

            default: {
                // Also reached by the contingency events and resource-free combinations, which
                // have no message of their own.
                return "Unknown event type " + type + " in context: " + context;
            }
        }
    }
}
