package io.github.garrevia.starter.web;

/**
 * Base of the CRUD controllers that {@code @IncludeApi}/{@code @ExcludeApi} may annotate.
 *
 * @param <E> entity
 * @param <D> DTO
 * @param <I> id
 * @param <S> service
 */
public abstract class BaseCrudController<E, D, I, S> {}
