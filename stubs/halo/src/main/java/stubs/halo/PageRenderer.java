/*
 * 替身（stand-in）：代替 Halo 主题渲染单页与首页。GET /{页面名} 取出存储中的 SinglePage，其内容（种子中的 content 字段）
 * 依次经过每个 ReactiveSinglePageContentHandler，再放入一个最简 Thymeleaf 页面，模板变量 singlePage 是该单页；GET / 是
 * 没有 singlePage 的空首页。<head> 中的 <halo:head /> 换成每个 TemplateHeadProcessor 的内容，<halo:footer /> 换成每个
 * TemplateFooterProcessor 的内容，与 Halo 主题的顺序相同。
 */
package stubs.halo;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.thymeleaf.spring6.SpringTemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.context.ITemplateContext;
import org.thymeleaf.dialect.AbstractProcessorDialect;
import org.thymeleaf.model.IModel;
import org.thymeleaf.model.IProcessableElementTag;
import org.thymeleaf.processor.IProcessor;
import org.thymeleaf.processor.element.AbstractElementModelProcessor;
import org.thymeleaf.processor.element.AbstractElementTagProcessor;
import org.thymeleaf.processor.element.IElementModelStructureHandler;
import org.thymeleaf.processor.element.IElementTagStructureHandler;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

import run.halo.app.core.extension.content.SinglePage;
import run.halo.app.theme.ReactiveSinglePageContentHandler;
import run.halo.app.theme.ReactiveSinglePageContentHandler.SinglePageContentContext;
import run.halo.app.theme.dialect.TemplateFooterProcessor;
import run.halo.app.theme.dialect.TemplateHeadProcessor;
import run.halo.app.theme.finders.vo.ExtensionVoOperator;

@Component
public class PageRenderer {

    private final MemoryExtensionClient client;
    private final List<ReactiveSinglePageContentHandler> contentHandlers;
    private final SpringTemplateEngine templateEngine = new SpringTemplateEngine();

    public PageRenderer(MemoryExtensionClient client, List<ReactiveSinglePageContentHandler> contentHandlers,
        List<TemplateHeadProcessor> headProcessors, List<TemplateFooterProcessor> footerProcessors) {
        this.client = client;
        this.contentHandlers = contentHandlers;
        ClassLoaderTemplateResolver resolver = new ClassLoaderTemplateResolver();
        resolver.setPrefix("templates/");
        resolver.setSuffix(".html");
        resolver.setCharacterEncoding("UTF-8");
        templateEngine.setTemplateResolver(resolver);
        templateEngine.addDialect(new AbstractProcessorDialect("halo", "halo", 1000) {
            @Override
            public Set<IProcessor> getProcessors(String prefix) {
                return Set.of(new HeadProcessor(prefix, headProcessors), new FooterProcessor(prefix, footerProcessors));
            }
        });
    }

    @Bean
    RouterFunction<ServerResponse> pageRoutes() {
        return RouterFunctions.route().GET("/", request -> {
            Context model = new Context();
            model.setVariable("title", "首页");
            return render(Mono.just(model));
        }).GET("/{name}", request -> {
            ObjectNode node = client.raw("content.halo.run/v1alpha1/SinglePage", request.pathVariable("name")).orElse(null);
            if (node == null) {
                return ServerResponse.notFound().build();
            }
            // The content is taken from a content field stored beside the page JSON and is
            // stripped before conversion, while Halo reads the released content from the page's
            // snapshot.
            String content = node.path("content").asText("");
            ObjectNode pageNode = node.deepCopy();
            pageNode.remove("content");
            SinglePage page = MemoryExtensionClient.toExtension(pageNode, SinglePage.class);
            SinglePageContentContext start = SinglePageContentContext.builder()
                .singlePage(page).content(content).raw(content).rawType("html").build();
            return render(Flux.fromIterable(contentHandlers)
                .reduce(Mono.just(start), (context, handler) -> context.flatMap(handler::handle))
                .flatMap(context -> context)
                .map(context -> {
                    Context model = new Context();
                    model.setVariable("title", page.getSpec() == null ? page.getMetadata().getName() : page.getSpec().getTitle());
                    model.setVariable("content", context.getContent());
                    // The singlePage variable exposes only the metadata, whereas Halo gives themes
                    // a full single page view with spec, content and owner.
                    model.setVariable("singlePage", (ExtensionVoOperator) page::getMetadata);
                    return model;
                }));
        }).build();
    }

    /**
     * 在 boundedElastic 上渲染 page 模板（页头、页脚处理器在其中阻塞等待），作为 HTML 返回
     */
    private Mono<ServerResponse> render(Mono<Context> model) {
        return model.publishOn(Schedulers.boundedElastic())
            .map(context -> templateEngine.process("page", context))
            .flatMap(html -> ServerResponse.ok().contentType(MediaType.TEXT_HTML).bodyValue(html));
    }

    /**
     * 把 <head> 中的 <halo:head /> 换成各 TemplateHeadProcessor 的内容
     */
    static class HeadProcessor extends AbstractElementModelProcessor {
        private final List<TemplateHeadProcessor> processors;

        HeadProcessor(String prefix, List<TemplateHeadProcessor> processors) {
            super(TemplateMode.HTML, prefix, "head", true, null, false, 1000);
            this.processors = processors;
        }

        @Override
        protected void doProcess(ITemplateContext context, IModel model, IElementModelStructureHandler handler) {
            IModel head = context.getModelFactory().createModel();
            processors.forEach(processor -> processor.process(context, head, handler).block());
            model.reset();
            model.addModel(head);
        }
    }

    /**
     * 把 <halo:footer /> 换成各 TemplateFooterProcessor 的内容
     */
    static class FooterProcessor extends AbstractElementTagProcessor {
        private final List<TemplateFooterProcessor> processors;

        FooterProcessor(String prefix, List<TemplateFooterProcessor> processors) {
            super(TemplateMode.HTML, prefix, "footer", true, null, false, 1000);
            this.processors = processors;
        }

        @Override
        protected void doProcess(ITemplateContext context, IProcessableElementTag tag, IElementTagStructureHandler handler) {
            IModel footer = context.getModelFactory().createModel();
            processors.forEach(processor -> processor.process(context, tag, handler, footer).block());
            handler.replaceWith(footer, false);
        }
    }
}
