package io.github.garrevia.example;

import io.github.garrevia.starter.crud.apt.CrudOperation;
import io.github.garrevia.starter.crud.apt.ExcludeApi;
import io.github.garrevia.starter.web.BaseCrudController;

/**
 * A CRUD controller whose batch delete is blocked; the processor writes its allowlist at compile time.
 */
@ExcludeApi({CrudOperation.DELETE_BATCH})
public class UserController extends BaseCrudController<Object, Object, Long, Object> {}
