/*
 * Maps each validator kind to a factory; getInstance builds a new validator on each call, so
 * callers get separate instances whose validationProblem fields are not shared.
 */
package com.zallador.caf.shared.diagnostics.validation;

public enum Validators {
	
    IS_DIRECTORY {
        @Override
        public Validator getInstance() {
            return new IsDirectoryValidator();
        }		
    },
    IS_FILE {
		
        @Override
        public Validator getInstance() {
            return new IsFileValidator();
        }				
    },
    COLLECTION {
        @Override
        public Validator getInstance() {
            return new CollectionValidator();
        }				
    },
    COMMAND_LINE_DATE {
        @Override
        public Validator getInstance() {
            return new CommandLineDateFormatValidator();
        }				
    },
    HOST_REACHABLE {
        @Override
        public Validator getInstance() {
            return new HostReachableValidator();
        }				
    },
    TCP4_PORT {
        @Override
        public Validator getInstance() {
            return new Tcp4PortValidator();
        }				
    },
    SERVER_INSTANCE {
        @Override
        public Validator getInstance() {
            return new ServerInstanceValidator();
        }				
    };
	
    /**
     * Every constant overrides this abstract method, so a new constant without a body fails to
     * compile.
     */
    public abstract Validator getInstance();
}
