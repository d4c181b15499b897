/*
 * Builds a Jackson ObjectMapper configuration and wraps it in Spring's
 * MappingJackson2HttpMessageConverter. Both factory overloads end in configureObjectMapper, which
 * changes the given mapper in place and returns that same instance. It ignores unknown JSON
 * properties, leaves out null fields, tolerates unknown filter ids, and registers modules for
 * Optional, java.time and Hibernate. Each private helper builds a fresh module or provider per
 * call, so separate mappers share no configuration objects.
 */
package br.com.ralronex.core.config;

import br.com.ralronex.core.formatter.EloDateFormat;
import br.com.ralronex.core.json.deserializer.LocalDateTimeOffsetLocalDeserializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.datatype.hibernate5.Hibernate5Module;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public final class MappingConverters {

    private MappingConverters() {

    }

    /**
     * Starts from the default JSON mapper of Spring's builder, then applies the same settings as
     * the overload below.
     */
    public static MappingJackson2HttpMessageConverter createJackson2HttpMessageConverter() {
        return createJackson2HttpMessageConverter(Jackson2ObjectMapperBuilder.json().build());
    }

    public static MappingJackson2HttpMessageConverter createJackson2HttpMessageConverter(ObjectMapper objectMapper) {
        return new MappingJackson2HttpMessageConverter(configureObjectMapper(objectMapper));
    }

    /**
     * Mutates the mapper passed in rather than copying it, so any other holder of that mapper sees
     * these settings too.
     */
    public static ObjectMapper configureObjectMapper(ObjectMapper objectMapper) {
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.setFilterProvider(createFilterProvider());
        // NON_NULL drops null-valued properties from output, so clients must read an absent field
        // as null.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.registerModule(new Jdk8Module());
        objectMapper.registerModule(getJavaTimeModule());
        objectMapper.registerModule(configureHibernateModule());
        // This format applies to java.util.Date values; LocalDateTime goes through the
        // JavaTimeModule serializers registered above.
        objectMapper.setDateFormat(new EloDateFormat());
        return objectMapper;
    }

    private static Module configureHibernateModule() {
        var module = new Hibernate5Module();
        // FORCE_LAZY_LOADING makes serialization initialize lazy Hibernate associations, which can
        // run queries and needs an open session.
        module.enable(Hibernate5Module.Feature.FORCE_LAZY_LOADING);
        // With USE_TRANSIENT_ANNOTATION disabled, fields marked with the JPA @Transient annotation
        // are still serialized.
        module.disable(Hibernate5Module.Feature.USE_TRANSIENT_ANNOTATION);
        return module;
    }

    private static Module getJavaTimeModule() {
        JavaTimeModule module = new JavaTimeModule();
        // LocalDateTime is written as ISO-8601 text instead of Jackson's numeric array form.
        module.addSerializer(
            LocalDateTime.class,
            new LocalDateTimeSerializer(DateTimeFormatter.ISO_DATE_TIME)
        );
        // Reading LocalDateTime goes through the project deserializer instead of the module's
        // default.
        module.addDeserializer(
            LocalDateTime.class,
            new LocalDateTimeOffsetLocalDeserializer()
        );
        return module;
    }

    private static SimpleFilterProvider createFilterProvider() {
        var simpleFilterProvider = new SimpleFilterProvider();
        // This provider registers no filters, so a bean naming a @JsonFilter id is written with
        // all its properties instead of raising an error.
        simpleFilterProvider.setFailOnUnknownId(false);
        return simpleFilterProvider;
    }

}
