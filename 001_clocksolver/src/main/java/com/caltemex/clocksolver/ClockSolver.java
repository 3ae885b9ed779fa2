/*
 * Dispatches a command line to one of two solvers chosen by the first argument, passing the full
 * argument array and an empty map that the solver fills with named results. The results are
 * printed to standard output only when the solver reports SUCCESS, one "param:key=value" line
 * each. The process then exits with the status number of the returned ExitCode.
 */
package com.caltemex.clocksolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClockSolver {
    public static void main(String[] args) {
        ExitCode returnCode;

        if (args.length < 1) {
            System.err.println("");
            returnCode = ExitCode.ERROR_ARG_COUNT;
        } else {
            String id = args[0];
            Map<String, String> computedValues = new ConcurrentHashMap<>();

            switch (id) {
                case FllSolver.ID:
                    returnCode = FllSolver.solve(args, computedValues);
                    break;
                case PllSolver.ID:
                    returnCode = PllSolver.solve(args, computedValues);
                    break;
                default:
                    System.err.println(String.format("Unhandled solver: %1$s",
                            id));
                    returnCode = ExitCode.ERROR_ID;
                    break;
            }

            // If successful, print out computed parameters.
            if (ExitCode.SUCCESS == returnCode) {
                // The map is a ConcurrentHashMap, so these lines come out in no guaranteed order.
                for (Map.Entry<String, String> param : computedValues.entrySet()) {
                    System.out.println(String.format("param:%1$s=%2$s",
                            param.getKey(),
                            param.getValue()));
                }
            }
        }

        System.exit(returnCode.Value);
    }
}
